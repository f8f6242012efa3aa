/*
 * Builds the frustrating-experience title and comment hint for the base reporting presenter. Each
 * getter reads a string from the referenced view and passes it, together with a feature-specific
 * key, to PlaceHolderUtils. It also decides whether extra report fields apply, from the bug report
 * settings.
 */
package ai.belmetor.bug.view.reporting.frustratingexperience

import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.extendedbugreport.ExtendedBugReport
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.bug.view.reporting.BaseReportingPresenter
import ai.belmetor.bug.view.reporting.ReportingView
import ai.belmetor.library.BelmetorCustomTextPlaceHolder
import ai.belmetor.library.util.PlaceHolderUtils

internal class FrustratingExperiencePresenter(view: ReportingView, userConsentsManager: ConsentManager) :
    BaseReportingPresenter(view, userConsentsManager) {
    override fun getTitle(): String {
        val view = view
        val reportingView = view?.get()
        // Uses an empty string when either the reference or its target is gone, so the title is
        // still looked up after the view has been released.
        val header = if (view == null || reportingView == null) "" else reportingView.getHeader()

        return PlaceHolderUtils.getPlaceHolder(
            BelmetorCustomTextPlaceHolder.Key.FRUSTRATING_EXPERIENCE_TITLE,
            header
        )
    }

    override fun getCommentFieldHint(): String {
        val view = view
        val reportingView = view?.get()
        // Uses the same empty-string fallback as getTitle when the view is no longer reachable.
        val hint = if (view == null || reportingView == null) "" else reportingView.getHint()

        return PlaceHolderUtils.getPlaceHolder(
            BelmetorCustomTextPlaceHolder.Key.COMMENT_FIELD_HINT_FOR_FRUSTRATING_EXPERIENCE,
            hint
        )
    }

    /**
     * True when at least one extra field is configured or the extended mode is anything but
     * DISABLED; the identity check is reliable because enum constants are singletons.
     */
    override fun hasExtraReportFields(): Boolean =
        BugReportSettings.getInstance().extraReportFields.isNotEmpty() ||
            BugReportSettings.getInstance().extendedBugReportMode !== ExtendedBugReport.Mode.DISABLED

    override fun getFeatureName(): String = "Frustrating experience"
}
