package ai.belmetor.survey.ui.survey.nps.partial;

import ai.belmetor.survey.ui.survey.PartialSurveyFragment;

/**
 * A kind of survey screen the survey fragments tell apart; no screen of this kind is built.
 */
public abstract class NpsPartialSurveyFragment extends PartialSurveyFragment {
}
