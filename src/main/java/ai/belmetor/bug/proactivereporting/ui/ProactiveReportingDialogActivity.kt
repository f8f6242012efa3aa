/*
 * Hosts the proactive reporting prompt as an activity holding a non-cancellable alert dialog, and
 * forwards the user's choice to ProactiveReportingPresenter. The manager builds the intent through
 * createIntent with the experience type and id. onCreate reads them back, builds the localized
 * dialog and tells the presenter it was shown. Ignoring finishes the activity, while reporting
 * opens bug reporting and then finishes it. The dialog is cancelled on pause and shown again on
 * resume, following the activity's visibility.
 */
package ai.belmetor.bug.proactivereporting.ui

import ai.belmetor.bug.BugNavigation
import ai.belmetor.bug.R
import ai.belmetor.coreui.base.BaseFragmentActivity
import ai.belmetor.coreui.dialog.InstabugAlertDialog
import ai.belmetor.coreui.utils.StatusBarUtils
import ai.belmetor.library.Belmetor
import ai.belmetor.library.util.LocaleUtils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

internal class ProactiveReportingDialogActivity :
    BaseFragmentActivity<ProactiveReportingPresenter?>(),
    ProactiveReportingView {
    /**
     * Read from the intent in onCreate. It picks the dialog title and is passed on when reporting.
     */
    private var frustratingExperienceType: String? = null
    /**
     * 0 when the intent carries no id extra.
     */
    private var frustratingExperienceId: Long? = null

    /**
     * Kept so onPause and onResume can hide and re-show the same dialog.
     */
    private var dialog: AlertDialog? = null

    /**
     * Nothing to set up here, because the dialog is built in onCreate.
     */
    override fun initViews() {}

    override fun getLayout(): Int = R.layout.ibg_proactive_reporting_dialog

    /**
     * Called by the presenter. On API 34+ the close transition is set to the fade pair, and older
     * versions finish with the default transition.
     */
    override fun finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                R.anim.ib_core_anim_fade_in,
                R.anim.ib_core_anim_fade_out,
            )
        }
        this.finish()
    }

    override fun openBugReporting() {
        // Opens the bug reporting flow from this activity, and the presenter calls finishActivity
        // right after.
        this.startActivity(BugNavigation.createBugReportingIntent(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fade transitions are applied before super.onCreate. API 34+ uses the open-transition
        // override, and older versions use the pending-transition call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                R.anim.ib_core_anim_fade_in,
                R.anim.ib_core_anim_fade_out,
            )
        } else {
            overridePendingTransition(
                R.anim.ib_core_anim_fade_in,
                R.anim.ib_core_anim_fade_out,
            )
        }

        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarForDialog(this)

        // Created before the dialog because the title and both button handlers go through it.
        presenter = ProactiveReportingPresenter(this)

        frustratingExperienceType = intent?.getStringExtra(KEY_FRUSTRATING_EXPERIENCE_TYPE)
        frustratingExperienceId = intent?.getLongExtra(KEY_FRUSTRATING_EXPERIENCE_ID, 0L)

        // An unknown type gives a null title resource, which getLocalizedString turns into an
        // empty title. The dialog is not cancellable, so only the two buttons act on the user's
        // choice.
        dialog =
            InstabugAlertDialog.Builder(this)
                .setTitle(getLocalizedString(presenter?.getTitleResId(frustratingExperienceType)))
                .setMessage(getLocalizedString(R.string.ib_frustrating_experience_dialog_message))
                .setCancellable(false)
                .setNegativeButton(getLocalizedString(R.string.ib_frustrating_experience_dialog_negative_btn)) { dialog, which ->
                    presenter?.onDialogIgnored()
                }.setPositiveButton(
                    getLocalizedString(R.string.ib_frustrating_experience_dialog_positive_btn),
                ) { dialog, which ->
                    presenter?.reportFrustratingExperience(
                        frustratingExperienceType,
                        frustratingExperienceId,
                    )
                }.show()

        // The presenter logs this and stores the last modal time, which starts the modals gap the
        // manager checks.
        presenter?.onDialogShown()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling runs neither button handler, so pausing neither reports nor ignores the
        // experience.
        dialog?.takeIf { it.isShowing }?.cancel()
    }

    override fun onResume() {
        super.onResume()
        dialog?.takeIf { !it.isShowing }?.show()
    }

    /**
     * Resolves the string in the locale Belmetor reports for this activity, and a null id yields
     * an empty string.
     */
    private fun getLocalizedString(@StringRes stringResId: Int?): String =
        stringResId?.let {
            LocaleUtils.getLocaleStringResource(
                Belmetor.getLocale(this),
                it,
                this,
            )
        } ?: ""

    companion object {
        private const val KEY_FRUSTRATING_EXPERIENCE_TYPE = "frustrating_experience_type"
        private const val KEY_FRUSTRATING_EXPERIENCE_ID = "frustrating_experience_id"

        /**
         * Used by the manager. The type is non-null here even though the activity reads it back as
         * nullable.
         */
        fun createIntent(
            context: Context,
            type: String,
            experienceId: Long,
        ): Intent =
            Intent(
                context,
                ProactiveReportingDialogActivity::class.java,
            ).apply {
                putExtra(KEY_FRUSTRATING_EXPERIENCE_TYPE, type)
                putExtra(KEY_FRUSTRATING_EXPERIENCE_ID, experienceId)
            }
    }
}
