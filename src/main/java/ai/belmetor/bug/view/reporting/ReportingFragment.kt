/*
 * A base form that subclasses give a presenter through createPresenter. initViews fills the
 * header, hint and consent list from that presenter and routes close, send and add-screenshot
 * clicks to it. When the view is destroyed, onDestroyView copies the typed message and email into
 * fields. When the view is rebuilt without saved state, initViews puts them back, and the message
 * takes precedence over the bug_message argument. The enabled state of the send button is read
 * from canSend at setup and again whenever the consent adapter reports a change.
 */
package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.R
import ai.belmetor.bug.view.BugReportingActivity
import ai.belmetor.library.core.ui.InstabugBaseFragment
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The report form: the header and the comment field with its hint from the presenter, the message
 * given in the "bug_message" argument, an optional field (the reporter's email), the consents, close,
 * add-screenshot and send controls, and a link to the report data. Send stays off while a mandatory consent is
 * unchecked.
 */
abstract class ReportingFragment : InstabugBaseFragment<ReportingComponent>(), ReportingView {
    /**
     * Email is read only when this view is an EditText; otherwise send passes an empty string.
     */
    protected lateinit var optionalView: View
    private lateinit var commentField: EditText
    private lateinit var sendButton: View

    /** What was typed, kept while the form's view is away (behind the report-data screens). */
    private var typedMessage: String? = null
    private var typedEmail: String? = null

    override fun getLayout(): Int = R.layout.ibg_bug_lyt_reporting

    open fun getCloseContentDescriptionRes(): Int = R.string.ibg_report_close_content_description

    open fun getSendContentDescriptionRes(): Int = R.string.ibg_report_send_content_description

    abstract fun createPresenter(): ReportingComponent

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Reusing an existing presenter means a rebuilt view keeps the same consent items, with
        // their checked states.
        val component = presenter ?: createPresenter().also { presenter = it }
        view.requireViewById<TextView>(R.id.ib_bug_report_header).text = component.getTitle()
        commentField = view.requireViewById(R.id.ib_bug_report_comment)
        commentField.hint = component.getCommentFieldHint()
        optionalView = view.requireViewById(R.id.ib_bug_report_email)
        // With saved state, the EditTexts restore their own text, so nothing is set here.
        if (savedInstanceState == null) {
            // Text typed before a trip to the report-data screens wins over the argument; if both
            // are null, the field is left empty.
            commentField.setText(typedMessage ?: arguments?.getString("bug_message"))
            (optionalView as? EditText)?.setText(typedEmail)
        }
        view.requireViewById<View>(R.id.ib_bug_report_close).apply {
            contentDescription = getLocalizedString(getCloseContentDescriptionRes())
            setOnClickListener { component.onCloseClicked() }
        }
        sendButton = view.requireViewById<View>(R.id.ib_bug_report_send).apply {
            contentDescription = getLocalizedString(getSendContentDescriptionRes())
            setOnClickListener {
                // Both texts go to the presenter untrimmed; the presenter trims them and checks
                // the message.
                component.onSendClicked(commentField.text.toString(), (optionalView as? EditText)?.text?.toString().orEmpty())
            }
        }
        // The adapter's callback recomputes canSend each time a consent changes.
        view.requireViewById<RecyclerView>(R.id.ib_bug_report_consents).adapter =
            ConsentAdapter(component.getUserConsents(), { sendButton.isEnabled = component.canSend() }, theme)
        // Sets the starting state, because the adapter's callback only fires on a change.
        sendButton.isEnabled = component.canSend()
        view.requireViewById<View>(R.id.ib_bug_report_add_screenshot).setOnClickListener {
            // Outside a BugReportingActivity the click does nothing, and the presenter is not
            // told.
            val host = activity as? BugReportingActivity ?: return@setOnClickListener
            // The presenter stores the message and sets up the capture before the host finishes.
            // leaveForScreenshot clears the host's report first, so its onDestroy does not cancel
            // the invocation.
            component.onAddScreenshotClicked(commentField.text.toString())
            host.leaveForScreenshot()
        }
        view.requireViewById<View>(R.id.ib_bug_report_data).setOnClickListener { (activity as? BugReportingActivity)?.showDisclaimers() }
    }

    /**
     * onDestroyView runs when the form is replaced by the report-data screens, so the texts are
     * copied out here before the view goes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        typedMessage = commentField.text.toString()
        typedEmail = (optionalView as? EditText)?.text?.toString()
    }

    override fun getViewContext(): Context? = context

    override fun showEmptyCommentError() {
        commentField.error = getLocalizedString(R.string.ibg_report_empty_comment_error)
    }
}
