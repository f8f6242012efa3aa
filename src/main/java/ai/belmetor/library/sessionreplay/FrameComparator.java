/*
 * Compares against a ScreenshotWriter frame and reports the outcome as an int.
 */
package ai.belmetor.library.sessionreplay;

public interface FrameComparator {

    int compare(ScreenshotWriter frame);
}
