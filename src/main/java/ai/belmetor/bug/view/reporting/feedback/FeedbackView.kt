package ai.belmetor.bug.view.reporting.feedback

import ai.belmetor.bug.view.reporting.ReportingView

/**
 * A report form of type "feedback".
 */
interface FeedbackView : ReportingView
