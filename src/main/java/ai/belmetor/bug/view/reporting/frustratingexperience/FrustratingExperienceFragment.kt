/*
 * Shows the frustrating-experience variant of the reporting screen by filling in the base
 * fragment's hooks. It supplies the close and send accessibility strings, the header and the hint,
 * gets its presenter from ServiceLocator, and hides the optional view once the base views are set
 * up.
 */
package ai.belmetor.bug.view.reporting.frustratingexperience

import ai.belmetor.bug.R
import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.view.reporting.ReportingComponent
import ai.belmetor.bug.view.reporting.ReportingFragment
import android.os.Bundle
import android.view.View

internal class FrustratingExperienceFragment : ReportingFragment() {
    override fun getCloseContentDescriptionRes(): Int =
        R.string.ibg_core_ic_close_frustrating_experience_content_description

    override fun getSendContentDescriptionRes(): Int = R.string.ibg_frustrating_experience_send_content_description

    override fun createPresenter(): ReportingComponent {
        return ServiceLocator.provideReportingComponent(this)
    }

    override fun getHeader(): String {
        return getLocalizedString(R.string.frustrating_experience_header)
    }

    override fun getHint(): String {
        return getLocalizedString(
            R.string.IBGFrustratingExperienceHint,
        )
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        // This report type shows no optional field, and the line runs after super.initViews so it
        // overrides any visibility the base setup gave the view.
        optionalView.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(bugMessage: String?): FrustratingExperienceFragment {
            val fragment = FrustratingExperienceFragment()
            // With a null message no Bundle is attached at all, so arguments stays null rather
            // than holding an empty bundle.
            if (bugMessage != null) {
                val args = Bundle()
                args.putString("bug_message", bugMessage)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
