/*
 * Renders one consent row: a checkbox with custom checked and unchecked icons, a description text,
 * and a required marker shown only for mandatory consents. bind runs each time the holder is
 * reused for an item. It first resets the checkbox state and listener from the item. It then makes
 * the whole row toggle the checkbox, and finally sets the text and theme colors. Toggling writes
 * the new state straight back into the UserConsent item, and only mandatory items notify the
 * listener.
 */
package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.R
import ai.belmetor.bug.userConsent.UserConsent
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.BelmetorTheme
import ai.belmetor.library.util.ThemeApplier

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

class ConsentViewHolder(
    private val rootView: View,
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Each view is looked up once, on first use; requireViewById throws if the id is missing from
     * the inflated layout.
     */
    private val checkBox by lazy {
        rootView.requireViewById<CheckBox>(R.id.cb_consent)
    }

    private val consentRootLayout by lazy {
        rootView.requireViewById<LinearLayout>(R.id.consent_root_layout)
    }

    private val requiredImage by lazy {
        rootView.requireViewById<AppCompatImageView>(R.id.required_iv)
    }

    private val checkBoxTextView by lazy {
        rootView.requireViewById<TextView>(R.id.tv_checkbox)
    }

    private val requiredLayout by lazy {
        rootView.requireViewById<LinearLayout>(R.id.layout_required)
    }

    private val requiredTextView by lazy {
        rootView.requireViewById<TextView>(R.id.required_tv)
    }

    fun bind(
        item: UserConsent,
        onMandatoryCheckStateChanged: ConsentStateListener,
        theme: BelmetorTheme?,
    ) {
        renderConsentCheckBox(item, onMandatoryCheckStateChanged)

        // show the required indicator only for mandatory consents
        requiredLayout.visibility = if (item.isMandatory) View.VISIBLE else View.GONE

        // Setting isChecked here goes through the checkbox's change listener, so a row click also
        // updates the item and notifies the listener when the item is mandatory.
        consentRootLayout.setOnClickListener {
            // clicking on this LinearLayout should be the same as clicking on the checkbox itself
            checkBox.isChecked = !checkBox.isChecked
        }

        // fall back to the default consent description when the item has none
        checkBoxTextView.text = item.description
            ?: rootView.context.getText(R.string.ibg_consent_default_description)

        // apply custom theme to render the text colors correctly
        applyTheme(theme, checkBoxTextView, requiredTextView, requiredImage)
    }

    private fun renderConsentCheckBox(
        item: UserConsent,
        onMandatoryCheckStateChanged: ConsentStateListener,
    ): UserConsent = checkBox.run {
        applyCheckBoxDrawable(this)

        // The old listener is removed before isChecked is restored; otherwise restoring a recycled
        // row would fire the previous item's listener and write into that item.
        setOnCheckedChangeListener(null)
        isChecked = item.isChecked
        // Every change updates the item in place, and mandatory items also invoke the listener:
        // unchecking a mandatory consent fires it, while toggling an optional one does not.
        setOnCheckedChangeListener { _, isChecked ->
            item.isChecked = isChecked
            if (item.isMandatory) {
                onMandatoryCheckStateChanged.invoke()
            }
        }
        item
    }

    /**
     * Builds a new two-state button drawable on every bind, using the plain unchecked icon and a
     * checked icon tinted with the primary color read from InstabugCore at bind time.
     */
    private fun applyCheckBoxDrawable(checkBox: CheckBox) {
        val stateListDrawable = StateListDrawable()

        stateListDrawable.apply {
            // Map State when not checked
            addState(
                intArrayOf(-android.R.attr.state_checked),
                ContextCompat.getDrawable(checkBox.context, R.drawable.ic_unchecked),
            )

            // Map State when checked
            addState(
                intArrayOf(android.R.attr.state_checked),
                ContextCompat.getDrawable(
                    checkBox.context,
                    R.drawable.ic_checked,
                )?.apply {
                    // color check box icon based on the SDK primary color
                    DrawableCompat.setTintList(
                        this,
                        ColorStateList.valueOf(InstabugCore.getPrimaryColor()),
                    )
                },
            )
        }

        checkBox.setButtonDrawable(stateListDrawable)
    }

    private fun applyTheme(
        theme: BelmetorTheme?,
        checkBoxTextView: TextView,
        requiredTextView: TextView,
        requiredImage: ImageView,
    ) {
        ThemeApplier.applySecondaryTextStyle(checkBoxTextView, theme)
        ThemeApplier.applySecondaryTextStyle(requiredTextView, theme)

        // A transparent secondary color counts as unset, so the required icon keeps its current
        // tint; a null theme also leaves the icon unchanged.
        val secondaryTextColor = theme?.secondaryTextColor?.takeIf { it != Color.TRANSPARENT }
        secondaryTextColor?.let { requiredImage.setColorFilter(it) }
    }
}
