package ai.belmetor.survey.ui;

/**
 * The height levels of the survey dialog; SurveyHeightCalculator turns each into pixels.
 */
public enum DialogSize {
    PRIMARY,
    SECONDARY,
    PARTIAL
}
