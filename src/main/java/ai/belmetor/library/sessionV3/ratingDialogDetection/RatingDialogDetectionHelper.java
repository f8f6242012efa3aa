/*
 * An abstract class that declares no members at all.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

public abstract class RatingDialogDetectionHelper {
}
