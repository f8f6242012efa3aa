package ai.belmetor.bug.view.annotation;

import ai.belmetor.library.core.ui.BaseContract;

import android.graphics.Bitmap;

/**
 * The annotation screen: shows the captured screenshot to draw on.
 */
interface AnnotationView extends BaseContract.View {
    void showBitmap(Bitmap bitmap);

    void onBitmapUnavailable();
}
