package ai.belmetor.bug.view.reporting

/**
 * Makes the presenter of a report form from the form's view type.
 */
interface PresenterFactory {
    fun createPresenter(view: ReportingView): BaseReportingPresenter?
}
