package ai.belmetor.library.util

import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.model.BelmetorTheme
import ai.belmetor.library.settings.SettingsManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

/**
 * A utility object for applying themes to various UI components.
 *
 * This object provides methods to style different types of views
 * such as Buttons, EditTexts, TextViews, and others based on a provided theme.
 */
object ThemeApplier {
    /**
     * 0 means "not set". A theme color equal to it is never applied, so a fully transparent color
     * can't be set through the theme.
     */
    const val DEFAULT_COLOR = 0

    /**
     * Applies a call-to-action (CTA) style to a button based on the provided theme.
     *
     * @param button The button to apply the CTA style to.
     * @param theme The theme to apply to the button (nullable).
     */
    @JvmStatic
    fun applyCtaStyle(
        button: Button?,
        theme: BelmetorTheme?,
    ) {
        button?.let { btn ->
            val color: Int = SettingsManager.getInstance().primaryColor
            // Any other value, including 0, is applied here, unlike the theme colors, which skip
            // 0.
            if (color != -1) { // 0xFFFFFFFF white in signed integer
                btn.setTextColor(color)
            }
            // Without a theme, only the text color may change, and the button's font and style
            // stay as they are.
            theme?.let {
                // With no CTA font, the current typeface is kept but the CTA style is still
                // applied.
                it.ctaTextFont?.let { font ->
                    btn.setTypeface(font, it.ctaTextStyle)
                } ?: btn.setTypeface(btn.typeface, it.ctaTextStyle)
            }
        }
    }

    /**
     * Applies theme styles to an EditText component.
     *
     * @param editText The EditText view to apply styles to.
     * @param theme The theme to apply to the EditText (nullable).
     */
    @JvmStatic
    fun applyEditTextStyle(
        editText: EditText?,
        theme: BelmetorTheme?,
    ) {
        // Both the view and the theme are required; otherwise nothing is changed.
        if (editText != null && theme != null) {
            var font =
                if (theme.primaryTextFont == null) {
                    editText.typeface
                } else {
                    theme.primaryTextFont
                }
            // The style is applied even when the font is just the view's existing typeface.
            editText.setTypeface(font, theme.primaryTextStyle)

            // The secondary color drives both the hint color and the background tint, so the two
            // always match.
            if (theme.secondaryTextColor != DEFAULT_COLOR) {
                editText.setHintTextColor(theme.secondaryTextColor)
                val background = editText.background
                // SRC_IN replaces the background's own colors with the tint while keeping its
                // shape.
                background.colorFilter = PorterDuffColorFilter(theme.secondaryTextColor, PorterDuff.Mode.SRC_IN)
            }
            if (theme.primaryTextColor != DEFAULT_COLOR) {
                editText.setTextColor(theme.primaryTextColor)
            }
        }
    }

    /**
     * Applies the primary text style to the specified TextView based on the provided theme.
     *
     * @param textView The TextView to which the primary text style will be applied.
     * @param theme The theme used to determine the primary text font and color (nullable).
     */
    @JvmStatic
    fun applyPrimaryTextStyle(
        textView: TextView?,
        theme: BelmetorTheme?,
    ) {
        theme?.let {
            applyStyle(
                textView,
                it.primaryTextFont,
                it.primaryTextColor,
                it.primaryTextStyle,
            )
        }
    }

    /**
     * Applies the secondary text style to the specified TextView based on the provided theme.
     *
     * @param textView The TextView to which the secondary text style will be applied.
     * @param theme The theme used to determine the secondary text font and color (nullable).
     */
    @JvmStatic
    fun applySecondaryTextStyle(
        textView: TextView?,
        theme: BelmetorTheme?,
    ) {
        theme?.let {
            applyStyle(
                textView,
                it.secondaryTextFont,
                it.secondaryTextColor,
                it.secondaryTextStyle,
            )
        }
    }

    /**
     * Applies styling attributes (font, color, text style) to the specified TextView.
     *
     * @param textView The TextView to apply the style attributes to.
     * @param font The Typeface to be set (can be null).
     * @param color The text color to be applied (0 means no change).
     * @param textStyle The text style to be set.
     */
    private fun applyStyle(
        textView: TextView?,
        font: Typeface?,
        color: Int,
        textStyle: Int,
    ) {
        textView?.let { tv ->
            font?.let {
                tv.setTypeface(it, textStyle)
            } ?: tv.setTypeface(tv.typeface, textStyle)
            // A color of 0 leaves the current text color in place, while the font and style are
            // still applied.
            if (color != DEFAULT_COLOR) tv.setTextColor(color)
        }
    }

    /**
     * Applies the title text style to the specified TextView based on the provided theme.
     *
     * @param textView The TextView to which the title text style will be applied.
     * @param theme The theme used to determine the title text font and color (nullable).
     */
    @JvmStatic
    fun applyTitleStyle(
        textView: TextView?,
        theme: BelmetorTheme?,
    ) {
        // Titles reuse the primary font and style but take their own titleTextColor.
        theme?.let {
            applyStyle(
                textView,
                it.primaryTextFont,
                it.titleTextColor,
                it.primaryTextStyle,
            )
        }
    }

    /**
     * Sets the background color of the specified view based on the provided theme.
     *
     * @param view The view to change the background color of.
     * @param theme The theme containing the background color to apply.
     */
    @JvmStatic
    fun setScreenBackground(
        view: View?,
        theme: BelmetorTheme?,
    ) {
        // A background color of 0 leaves the view's background untouched.
        if (view != null && theme != null && theme.backgroundColor != DEFAULT_COLOR) {
            view.setBackgroundColor(theme.backgroundColor)
        }
    }

    /**
     * Applies a background drawable to the specified view based on the device's build version.
     *
     * @param view The view to which the background drawable will be applied.
     * @param drawable The drawable to set as the background (nullable).
     */
    @JvmStatic
    fun setViewBackground(
        view: View?,
        drawable: Drawable?,
    ) {
        if (view == null || drawable == null) {
            return
        }
        // setBackground exists from Jelly Bean (API 16), so earlier versions fall back to the
        // deprecated setBackgroundDrawable.
        if (BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            view.background = drawable
        } else {
            @Suppress("DEPRECATION")
            view.setBackgroundDrawable(drawable)
        }
    }
}
