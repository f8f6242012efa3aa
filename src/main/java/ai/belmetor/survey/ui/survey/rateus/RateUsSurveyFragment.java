package ai.belmetor.survey.ui.survey.rateus;

/**
 * A kind of survey screen the survey fragments tell apart; no screen of this kind is built.
 */
public abstract class RateUsSurveyFragment extends RateUsBaseFragment {
}
