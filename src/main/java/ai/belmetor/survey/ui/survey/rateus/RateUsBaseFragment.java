package ai.belmetor.survey.ui.survey.rateus;

import ai.belmetor.survey.ui.survey.PartialSurveyFragment;

/**
 * A kind of survey screen the survey fragments tell apart; no screen of this kind is built.
 */
public abstract class RateUsBaseFragment extends PartialSurveyFragment {
}
