package ai.belmetor.bug.view.reporting.askquestion

import ai.belmetor.bug.view.reporting.ReportingView

/**
 * A report form of type "ask a question".
 */
interface AskQuestionView : ReportingView
