package ai.belmetor.bug.view

import ai.belmetor.bug.R
import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.view.disclaimer.Disclaimer
import ai.belmetor.bug.view.disclaimer.DisclaimerDetailsFragment
import ai.belmetor.bug.view.disclaimer.DisclaimerFragment
import ai.belmetor.bug.view.reporting.ReportingFormFragment
import ai.belmetor.coreui.base.BaseFragmentActivity
import android.os.Bundle

/**
 * Hosts the report form of the report in progress, of that report's type (a bug report is started
 * when none is in progress), and the report-data screens the form opens over it.
 */
internal class BugReportingActivity : BaseFragmentActivity<Nothing?>(), DisclaimerHost, DisclaimerFragment.Callbacks {
    override fun getLayout(): Int = R.layout.instabug_activity

    override fun initViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            SdkStateManager.getInstance().setActivity(this)
            val type = SdkStateManager.getInstance().bug?.bugType
            supportFragmentManager.q().t(R.id.instabug_fragment_container, ReportingFormFragment.newInstance(type, null)).j()
        }
    }

    /** Shows what the report carries; back returns to the form. */
    fun showDisclaimers() {
        supportFragmentManager.q().t(R.id.instabug_fragment_container, DisclaimerFragment.newInstance()).addToBackStack(null).j()
    }

    override fun onDisclaimerSelected(disclaimer: Disclaimer) {
        supportFragmentManager.q()
            .t(R.id.instabug_fragment_container, DisclaimerDetailsFragment.newInstance(disclaimer)).addToBackStack(null).j()
    }

    override fun getToolbarTitle(): CharSequence = title

    override fun setToolbarTitle(title: String) {
        this.title = title
    }
}
