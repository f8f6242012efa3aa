/*
 * Abstract class with no members or behavior of its own.
 */
package ai.belmetor.survey.ui.survey;

public abstract class SurveyViewBase {
}
