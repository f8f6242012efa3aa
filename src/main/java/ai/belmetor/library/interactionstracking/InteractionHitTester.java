/*
 * Hit test mapping a point in a root view, for a named screen, to an object.
 */
package ai.belmetor.library.interactionstracking;

import android.view.View;

public interface InteractionHitTester {
    Object hitTest(View rootView, float x, float y, String screenName);
}
