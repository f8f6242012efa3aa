package ai.belmetor.survey.common.models;

/**
 * What a user did with a survey, as a SurveyInteractionRecord holds it.
 */
public interface UserInteraction {
}
