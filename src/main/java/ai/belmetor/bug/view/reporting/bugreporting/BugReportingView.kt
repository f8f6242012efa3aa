package ai.belmetor.bug.view.reporting.bugreporting

import ai.belmetor.bug.view.reporting.ReportingView

/**
 * A report form of type "bug".
 */
interface BugReportingView : ReportingView
