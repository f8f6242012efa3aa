package ai.belmetor.bug.view

import ai.belmetor.bug.R
import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.view.reporting.ReportingFormFragment
import ai.belmetor.coreui.base.BaseFragmentActivity
import android.os.Bundle

/**
 * Hosts the report form of the report in progress, of that report's type; starts a bug report
 * when none is in progress.
 */
internal class BugReportingActivity : BaseFragmentActivity<Nothing?>() {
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
}
