package ai.belmetor.bug.view

import ai.belmetor.bug.R
import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.model.Bug
import ai.belmetor.bug.view.disclaimer.Disclaimer
import ai.belmetor.bug.view.disclaimer.DisclaimerDetailsFragment
import ai.belmetor.bug.view.disclaimer.DisclaimerFragment
import ai.belmetor.bug.view.reporting.ReportingFormFragment
import ai.belmetor.bug.view.reporting.frustratingexperience.FrustratingExperienceFragment
import ai.belmetor.coreui.base.BaseFragmentActivity
import android.os.Bundle

/**
 * Hosts the report form of the report in progress, of that report's type (a bug report is started
 * when none is in progress; a report raised from a frustrating experience gets that experience's
 * form), and the report-data screens the form opens over it. The form owns the invocation: leaving
 * it ends the invocation.
 */
internal class BugReportingActivity : BaseFragmentActivity<Nothing?>(), DisclaimerHost, DisclaimerFragment.Callbacks {
    override fun getLayout(): Int = R.layout.instabug_activity

    override fun initViews() {}

    /** The report this form is for. */
    private var report: Bug? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkStateManager.getInstance().setActivity(this)
        report = SdkStateManager.getInstance().bug
        if (savedInstanceState == null) {
            val form = if ((SdkStateManager.getInstance().currentBugInfo?.id ?: 0L) != 0L) {
                FrustratingExperienceFragment.newInstance(null)
            } else {
                ReportingFormFragment.newInstance(report?.bugType, report?.message)
            }
            supportFragmentManager.beginTransaction().replace(R.id.instabug_fragment_container, form).commit()
        }
    }

    /**
     * Left without send or close (back): the invocation ends as cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing && report != null && SdkStateManager.getInstance().bug === report) {
            InvocationManager.getInstance().endInvocation(SdkStateManager.DismissType.CANCEL)
        }
    }

    /**
     * Steps aside while the user takes an extra screenshot of the app: the invocation goes on, and
     * the form opens again on the report when the screenshot is taken.
     */
    fun leaveForScreenshot() {
        report = null
        finish()
    }

    /** Shows what the report carries; back returns to the form. */
    fun showDisclaimers() {
        supportFragmentManager.beginTransaction().replace(R.id.instabug_fragment_container, DisclaimerFragment.newInstance()).addToBackStack(null).commit()
    }

    override fun onDisclaimerSelected(disclaimer: Disclaimer) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.instabug_fragment_container, DisclaimerDetailsFragment.newInstance(disclaimer)).addToBackStack(null).commit()
    }

    override fun getToolbarTitle(): CharSequence = title

    override fun setToolbarTitle(title: String) {
        this.title = title
    }
}
