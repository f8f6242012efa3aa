package ai.belmetor.survey.ui.navigation

import ai.belmetor.survey.models.SurveyQuestion
import androidx.fragment.app.Fragment

/**
 * What [SurveyBranchingNavigator] asks of the screen it walks: a page for a question, word of the
 * question now shown, and the end of the survey.
 */
internal interface SurveyNavigationCallbacks {
    fun createQuestionFragment(question: SurveyQuestion): Fragment

    fun onQuestionChanged(question: SurveyQuestion, isNext: Boolean, isLast: Boolean)

    fun onSurveyCompleted()
}
