package ai.belmetor.survey.ui.navigation

import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose
import ai.belmetor.library.util.extenstions.logWarning
import ai.belmetor.survey.R
import ai.belmetor.survey.models.Survey
import ai.belmetor.survey.models.SurveyQuestion
import android.os.Looper
import androidx.fragment.app.FragmentManager

/**
 * Manages branching navigation logic for surveys.
 *
 * Branching Rules (by question type):
 * - 0: Uses the question's next_question_id, or the next question in array order
 * - 1: Uses answer TEXT to match an option's text → next_question_id
 * - 2: Uses answer as Int-Value to match branching[].value → next_question_id
 * - All other question types: No branching, the next question in array order is used
 */
internal class SurveyBranchingNavigator(
    private val survey: Survey,
    private val fragmentManagerProvider: () -> FragmentManager?,
    private val containerId: Int,
    private val callbacks: SurveyNavigationCallbacks
) {
    /**
     * Used as a stack of question ids; the last element is the most recent forward step.
     */
    private val history = ArrayDeque<Long>()
    var currentQuestion: SurveyQuestion? = null
        private set

    /**
     * Whether this survey has any branching logic configured.
     */
    val hasBranching: Boolean by lazy {
        // Computed once; later changes to the question list are not reflected.
        survey.questions.any { it.hasBranchingLogic() }
    }

    /** O(1) question lookup by id, backs navigation resolution. */
    private val questionsById: Map<Long, SurveyQuestion> by lazy {
        // Built on first use; for duplicate ids the last question wins.
        survey.questions.associateBy { it.id }
    }

    /**
     * Navigate to the next question based on current question's logic.
     */
    fun navigateNext() {
        val current = currentQuestion
        if (current == null) {
            "Cannot navigate - no current question".logWarning("BELMETOR-Surveys")
            return
        }

        // Determine next question ID based on question type and answer
        val nextQuestionId = getNextQuestionId(current)
        logDebug(
            "Question ${current.id} (type=${current.typeName}) -> next_question_id=$nextQuestionId"
        )

        // Resolve: end survey, navigate to next, or fallback
        val nextQuestion = resolveNextQuestion(current, nextQuestionId)
        if (nextQuestion != null) {
            showQuestion(nextQuestion, isNext = true, addToHistory = true)
        } else {
            // Reached both for the -1 sentinel and when no fallback question exists.
            callbacks.onSurveyCompleted()
        }
    }

    /** Navigate back to previous question. */
    fun navigateBack(): Boolean {
        // Ids no longer resolvable are dropped and the loop keeps popping; false means history is
        // exhausted.
        while (history.isNotEmpty()) {
            val previousId = history.removeLast()
            val previousQuestion = findQuestionById(previousId)
            if (previousQuestion != null) {
                logDebug(
                    "Navigating back from question ${currentQuestion?.id} to question $previousId"
                )
                showQuestion(previousQuestion, isNext = false, addToHistory = false)
                if (currentQuestion !== previousQuestion) history.addLast(previousId)
                return true
            }
            "Could not find previous question $previousId, removing invalid entry".logWarning("BELMETOR-Surveys")
        }
        return false
    }

    /**
     * Clear answers of questions that are not currently on the navigation path.
     */
    fun clearSkippedAnswers() {
        val currentId = currentQuestion?.id

        // Build set of question IDs on the current path
        val pathIds = buildSet {
            currentId?.let { add(it) }
            addAll(history)
        }

        // Clear answers of ALL questions not on the current path
        survey.questions
            .filter { it.id !in pathIds && it.answer != null }
            .forEach { question ->
                logDebug("Clearing skipped answer for question ${question.id}")
                question.clearAnswer()
            }
    }

    /** Whether back navigation is available. */
    fun hasHistory(): Boolean = history.isNotEmpty()

    /**
     * Start survey at first question.
     */
    fun start() {
        if (survey.questions.isEmpty()) {
            "Survey has no questions, ending immediately".logWarning("BELMETOR-Surveys")
            callbacks.onSurveyCompleted()
            return
        }

        // Not pushed to history, so the first question has no back target.
        val firstQuestion = survey.questions[0]
        logDebug("Starting survey with question ${firstQuestion.id}")
        showQuestion(firstQuestion, isNext = true, addToHistory = false)
    }

    private fun isLastQuestion(question: SurveyQuestion): Boolean {
        // Answered questions are resolved through the navigation logic, unanswered ones by array position.
        if (question.answer != null) {
            // Answered questions run the full resolution, so an answer routing to -1 marks the
            // question last even mid-array; the resolution may log fallback warnings.
            return resolveNextQuestion(question, getNextQuestionId(question)) == null
        }
        // Unanswered questions count as last only at the final array index, whatever their
        // configured targets.
        return survey.questions.indexOfFirst { it.id == question.id } == survey.questions.size - 1
    }

    /**
     * Resolve the next navigation destination from a raw branching target.
     *
     * @return null to end the survey (sentinel -1). Otherwise, the target question (falls back to
     *   sequential when the target id is invalid).
     */
    private fun resolveNextQuestion(
        question: SurveyQuestion,
        nextQuestionId: Long
    ): SurveyQuestion? {
        // Checked before lookup, so -1 always ends the survey.
        if (nextQuestionId == QUESTION_ID_END) {
            logDebug("Ending survey (next_question_id=-1) from question ${question.id}")
            return null
        }
        val targetQuestion = findQuestionById(nextQuestionId)
        if (targetQuestion != null) return targetQuestion
        (
            "Invalid branching target - question $nextQuestionId not found, " +
                "falling back to sequential navigation"
            ).logWarning("BELMETOR-Surveys")

        // Fallback is the array-order successor of the source question, not of the missing target:
        // a question at index 2 targeting unknown 99 goes to index 3.
        val fallbackId = getSequentialNextId(question)
        if (fallbackId == QUESTION_ID_END) {
            logDebug("No next sequential question available, ending survey")
            return null
        }
        val fallbackQuestion = findQuestionById(fallbackId)
        if (fallbackQuestion == null) {
            "Sequential fallback question $fallbackId also not found, ending survey".logWarning(
                "BELMETOR-Surveys"
            )
        }
        return fallbackQuestion
    }

    private fun showQuestion(
        question: SurveyQuestion,
        isNext: Boolean,
        addToHistory: Boolean
    ) {
        // All guards run before history or currentQuestion change, so a rejected call leaves
        // navigation state untouched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            "showQuestion() must be called on the main thread, ignoring navigation".logWarning(
                "BELMETOR-Surveys"
            )
            return
        }

        val fragmentManager = fragmentManagerProvider()
        if (fragmentManager == null) {
            "Cannot navigate - FragmentManager is null".logError(tag = "BELMETOR-Surveys")
            return
        }

        // Validate FragmentManager state
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
            (
                "Cannot navigate - FragmentManager state is invalid " +
                    "(isStateSaved=${fragmentManager.isStateSaved}, isDestroyed=${fragmentManager.isDestroyed})"
                ).logWarning("BELMETOR-Surveys")
            // commit() throws once state is saved; bailing out here avoids that.
            return
        }

        // Add current question to history before navigating
        if (addToHistory && currentQuestion != null) {
            // Only forward moves push, so history holds exactly the questions passed through on
            // the way here.
            history.add(currentQuestion!!.id)
        }
        // Assigned before the transaction and callback so isLastQuestion and listeners see the new
        // question.
        currentQuestion = question

        val fragment = callbacks.createQuestionFragment(question)
        val enterAnim = if (isNext) R.anim.belmetor_anim_slide_from_right
        else R.anim.belmetor_anim_slide_from_left
        val exitAnim = if (isNext) R.anim.belmetor_anim_slide_out_to_left
        else R.anim.belmetor_anim_slide_out_to_right

        fragmentManager.beginTransaction().apply {
            setCustomAnimations(enterAnim, exitAnim)
            replace(containerId, fragment, "survey_question_${question.id}")
            commit()
        }

        // Notify callbacks about the question change
        callbacks.onQuestionChanged(
            question,
            isNext,
            isLastQuestion(question)
        )
    }

    /** Resolves the raw next question id for [question] based on its type. */
    fun getNextQuestionId(question: SurveyQuestion): Long = when (question.type) {
        // Type 0 ignores the answer; a null target falls back to array order, while an explicit -1
        // ends the survey.
        0 -> question.nextQuestionId ?: getSequentialNextId(question)
        1 -> resolveNextIdByAnswer(question)
        2 -> resolveNextIdByOptionId(question)
        else -> getSequentialNextId(question)
    }

    /**
     * Resolve next question ID by matching the answer text against the question's options,
     * then returning the matched option's next question ID.
     *
     * Falls back to the next question in array order if there is no match.
     */
    private fun resolveNextIdByAnswer(question: SurveyQuestion): Long {
        val answer = question.answer
        val options = question.optionsAnswers

        if (answer == null || options.isNullOrEmpty()) {
            return getSequentialNextId(question)
        }

        // Exact, case-sensitive text match; the first matching option wins.
        val matchedOption = options.firstOrNull { it.text == answer }
        return if (matchedOption != null) {
            matchedOption.nextQuestionId
        } else {
            getSequentialNextId(question)
        }
    }

    /**
     * Resolve next question ID by reading the answer as an Int value and matching it against
     * the question's branching values, then returning the matched entry's next question ID.
     *
     * Falls back to the next question in array order if there is no match.
     */
    private fun resolveNextIdByOptionId(question: SurveyQuestion): Long {
        val answer = question.answer
        // Non-integer answers such as "3.5" or "" become null and fall back to array order; "4"
        // matches a branching entry with value 4.
        val answerValue = answer?.toIntOrNull()
        val branching = question.branching

        if (answerValue == null || branching.isNullOrEmpty()) {
            return getSequentialNextId(question)
        }

        val matchedBranching = branching.firstOrNull { it.value == answerValue }
        return if (matchedBranching != null) {
            matchedBranching.nextQuestionId
        } else {
            getSequentialNextId(question)
        }
    }

    /**
     * Get next question ID sequentially (next in array order).
     *
     * @return Next question ID, or [QUESTION_ID_END] if no more questions
     */
    private fun getSequentialNextId(question: SurveyQuestion): Long {
        // -1 when the question is absent from the list, which ends the survey.
        val currentIndex = survey.questions.indexOfFirst { it.id == question.id }
        if (currentIndex == -1) {
            "Question ${question.id} not found in survey, ending".logVerbose("BELMETOR-Surveys")
            return QUESTION_ID_END
        }

        // With 5 questions, index 3 yields the id at index 4, and index 4 yields END.
        return if (currentIndex + 1 < survey.questions.size) {
            survey.questions[currentIndex + 1].id
        } else {
            QUESTION_ID_END
        }
    }

    /** Find question by ID. */
    private fun findQuestionById(id: Long): SurveyQuestion? = questionsById[id]

    private fun logDebug(message: String) {
        BelmetorSDKLogger.d("BELMETOR-Surveys", "SurveyBranchingNavigator: $message")
    }

    companion object {
        // Question ID that indicates end of survey in branching logic
        private const val QUESTION_ID_END = -1L
    }
}
