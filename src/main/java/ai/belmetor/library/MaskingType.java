/*
 * Integer codes, zero to four, for which kinds of screen content to mask.
 */
package ai.belmetor.library;

public @interface MaskingType {
    int MASK_NOTHING = 0;

    int TEXT_INPUTS = 1;

    int LABELS = 2;

    int MEDIA = 3;

    int WEB_VIEWS = 4;
}
