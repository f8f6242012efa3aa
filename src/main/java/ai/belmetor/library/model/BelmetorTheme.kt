/*
 * An immutable set of fonts, text styles and colors, made only through its nested Builder. Setters
 * store values on the builder and return it, so calls can chain in any order. build() passes the
 * builder to the private constructor, which copies every current value into read-only properties.
 * Fonts not set stay null, and styles or colors not set stay 0.
 */
package ai.belmetor.library.model

import android.graphics.Typeface

class BelmetorTheme private constructor(builder: Builder) {

    /**
     * Each property is read once, when the constructor runs. Changing the builder after build()
     * leaves earlier themes as they were, though a Typeface object is shared by reference.
     */
    val primaryTextFont = builder.primaryTextFont
    val secondaryTextFont = builder.secondaryTextFont
    val ctaTextFont = builder.ctaTextFont
    val ctaTextStyle = builder.ctaTextStyle
    val primaryTextStyle = builder.primaryTextStyle
    val primaryTextColor = builder.primaryTextColor
    val secondaryTextStyle = builder.secondaryTextStyle
    val secondaryTextColor = builder.secondaryTextColor
    val titleTextColor = builder.titleTextColor
    val backgroundColor = builder.backgroundColor
    val primaryColor = builder.primaryColor

    class Builder {

        /**
         * These stay null unless their setter is called, so readers must handle a missing font.
         */
        internal var primaryTextFont: Typeface? = null
        internal var secondaryTextFont: Typeface? = null
        internal var ctaTextFont: Typeface? = null
        /**
         * Style and color ints start at 0, and nothing tells an unset 0 apart from an explicit 0.
         */
        internal var ctaTextStyle = 0
        internal var primaryTextStyle = 0
        internal var primaryTextColor = 0
        internal var secondaryTextStyle = 0
        internal var secondaryTextColor = 0
        internal var titleTextColor = 0
        internal var backgroundColor = 0
        internal var primaryColor = 0

        /**
         * apply runs the assignment and returns this builder, which is what allows chained calls.
         */
        fun setPrimaryTextFont(typeface: Typeface) = apply {
            this.primaryTextFont = typeface
        }

        fun setSecondaryTextFont(typeface: Typeface) = apply {
            this.secondaryTextFont = typeface
        }

        fun setCtaTextFont(typeface: Typeface) = apply {
            this.ctaTextFont = typeface
        }

        fun setCtaTextStyle(@TextStyle ctaTextStyle: Int) = apply {
            this.ctaTextStyle = ctaTextStyle
        }

        fun setPrimaryTextStyle(@TextStyle primaryTextStyle: Int) = apply {
            this.primaryTextStyle = primaryTextStyle
        }

        fun setPrimaryTextColor(primaryTextColor: Int) = apply {
            this.primaryTextColor = primaryTextColor
        }

        fun setSecondaryTextStyle(@TextStyle secondaryTextStyle: Int) = apply {
            this.secondaryTextStyle = secondaryTextStyle
        }

        fun setSecondaryTextColor(secondaryTextColor: Int) = apply {
            this.secondaryTextColor = secondaryTextColor
        }

        fun setTitleTextColor(titleTextColor: Int) = apply {
            this.titleTextColor = titleTextColor
        }

        fun setBackgroundColor(backgroundColor: Int) = apply {
            this.backgroundColor = backgroundColor
        }

        fun setPrimaryColor(primaryColor: Int) = apply {
            this.primaryColor = primaryColor
        }

        /**
         * Each call makes a new theme from the builder's current state, so one builder can produce
         * several themes.
         */
        fun build(): BelmetorTheme {
            return BelmetorTheme(this)
        }

    }

    /**
     * A marker with no members and no value range. It labels style parameters but does not check
     * them.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class TextStyle

}
