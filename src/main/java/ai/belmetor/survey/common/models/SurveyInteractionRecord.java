package ai.belmetor.survey.common.models;

/**
 * Pairs a survey id with the user's interaction on that survey.
 */
public interface SurveyInteractionRecord {
    long getSurveyId();
    UserInteraction getUserInteraction();
}
