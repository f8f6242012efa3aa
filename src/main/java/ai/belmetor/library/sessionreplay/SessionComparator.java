/*
 * Frame comparator that adds compareSessions over the same ScreenshotWriter input.
 */
package ai.belmetor.library.sessionreplay;

public interface SessionComparator extends FrameComparator {

    int compareSessions(ScreenshotWriter frame);
}
