package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.BugNavigation
import ai.belmetor.bug.SdkStateManager
import ai.belmetor.bug.di.ServiceLocator
import ai.belmetor.bug.invocation.InvocationManager
import ai.belmetor.bug.model.Bug
import ai.belmetor.bug.network.NormalBugsStore
import ai.belmetor.bug.userConsent.ConsentManager
import ai.belmetor.bug.userConsent.DefaultBugConsentActionHandler
import ai.belmetor.bug.userConsent.UserConsent
import ai.belmetor.bug.utils.BugReportPaths
import ai.belmetor.common.helper.ExtraScreenshotController
import ai.belmetor.library.Belmetor
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.ui.BasePresenter
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEventBus
import ai.belmetor.library.internal.storage.AttachmentsUtility
import ai.belmetor.library.model.Attachment
import ai.belmetor.library.model.StateBuilder
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.ReportHelper
import ai.belmetor.library.util.threading.PoolProvider
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * The report form's presenter: its texts, its consents, and the send that saves the report in
 * progress to bugs_table and hands it to the bug store. Send and close end the invocation (the
 * host's dismiss callback hears which).
 */
open class BaseReportingPresenter(view: ReportingView, private val consentManager: ConsentManager) :
    BasePresenter<ReportingView>(view), ReportingComponent {

    private val consents: List<UserConsent> by lazy { consentManager.getUserConsents().orEmpty() }

    /** The type the report is saved with: "bug", "feedback" or "ask a question". */
    protected open val bugType: String = "bug"

    /** Whether the form refuses an empty message. */
    protected open val isCommentRequired: Boolean = false

    override fun getTitle(): String = view?.get()?.getHeader().orEmpty()

    override fun getCommentFieldHint(): String = view?.get()?.getHint().orEmpty()

    open fun hasExtraReportFields(): Boolean = false

    /** The tag the report gets for the feature that raised it; null for none. */
    open fun getFeatureName(): String? = null

    override fun getUserConsents(): List<UserConsent> = consents

    override fun canSend(): Boolean = consents.none { it.isMandatory && !it.isChecked }

    override fun onSendClicked(message: String, email: String) {
        val reportingView = view?.get() ?: return
        if (isCommentRequired && message.isBlank()) {
            reportingView.showEmptyCommentError()
            return
        }
        val context = reportingView.getViewContext()?.applicationContext ?: return
        if (!canSend()) return
        val stateManager = SdkStateManager.getInstance()
        stateManager.setActivity(context)
        val bug = stateManager.bug ?: return
        val info = stateManager.currentBugInfo ?: return
        getFeatureName()?.let(info::addTag)
        bug.bugType = bugType
        bug.message = message.trim()
        bug.actionTypes = consents.filter { !it.isChecked }.mapNotNull { it.actionType }
        PoolProvider.postIOTask {
            save(context, bug, info, email.trim())
            PoolProvider.postMainThreadTask {
                InvocationManager.getInstance().endInvocation(SdkStateManager.DismissType.SUBMIT)
                view?.get()?.finishActivity()
            }
        }
    }

    /**
     * The form steps aside and a camera button shows on the app's screen; its capture joins the
     * report as an attachment, and the form opens again on the report (also when the capture failed).
     */
    override fun onAddScreenshotClicked(message: String) {
        val bug = SdkStateManager.getInstance().bug ?: return
        bug.message = message
        val controller = ExtraScreenshotController()
        controller.enable(object : ExtraScreenshotController.ScreenshotListener {
            override fun onUriReady(uri: Uri) {
                uri.path?.let { bug.attachments?.add(attachment(it, Attachment.Type.ATTACHMENT_FILE)) }
                backToForm()
            }

            override fun onError(throwable: Throwable) = backToForm()

            fun backToForm() {
                controller.detach()
                PoolProvider.postMainThreadTask {
                    val context = BelmetorInternalTrackingDelegate.getInstance().currentActivity ?: Belmetor.getApplicationContext()
                    context?.startActivity(BugNavigation.createBugReportingIntent(context))
                }
            }
        })
    }

    override fun onCloseClicked() {
        InvocationManager.getInstance().endInvocation(SdkStateManager.DismissType.CANCEL)
        view?.get()?.finishActivity()
    }

    /**
     * Takes the state, lets the host add to the report, gathers its files into the report's
     * directory after the consents had their say, and saves it.
     */
    private fun save(context: Context, bug: Bug, info: SdkStateManager.BugInfo, email: String) {
        val state = StateBuilder(context).build()
        ReportHelper.update(state, ReportHelper.getReport(InstabugCore.getOnReportCreatedListener()))
        if (info.tags.isNotEmpty()) state.setTags((listOfNotNull(state.tags) + info.tags).filter { it.isNotEmpty() }.joinToString(", "))
        if (email.isNotEmpty()) state.setUserEmail(email)
        bug.state = state
        info.screenshotUrl?.let { bug.attachments.add(attachment(it, Attachment.Type.MAIN_SCREENSHOT)) }
        InstabugCore.getExtraAttachmentFiles()?.forEach { (uri, name) ->
            AttachmentsUtility.getNewFileAttachmentUri(context, uri, name)?.path?.let {
                bug.attachments.add(attachment(it, Attachment.Type.ATTACHMENT_FILE))
            }
        }
        DefaultBugConsentActionHandler().applyActionTypes(bug)
        // The stores read the reports' files where the SDK's own context keeps them.
        val directory = File(BugReportPaths.getBugReportDirectory(Belmetor.getApplicationContext() ?: context, bug.id)!!)
            .apply { mkdirs() }
        bug.attachments?.forEach { item ->
            val file = item.localPath?.let(::File) ?: return@forEach
            if (file.parentFile?.canonicalPath != directory.canonicalPath) {
                val moved = File(directory, file.name)
                if (file.renameTo(moved)) item.localPath = moved.path
            }
        }
        ServiceLocator.getIOWriteRepository().insert(bug, info.id, info.linkedExternalId)
        FrustratingExperienceEventBus.post(FrustratingExperienceEvent.BugReportSaved(info.id))
        // A report raised from a frustrating experience goes with the proactive bug store on the next network activation.
        if (info.id == 0L) NormalBugsStore.getInstance().start()
    }

    private fun attachment(path: String, type: Attachment.Type) = Attachment().apply {
        localPath = path
        name = File(path).name
        this.type = type
    }
}
