/*
 * Passes a captured screenshot bitmap to the annotation view, or tells the view that no bitmap is
 * available when capture gave null.
 */
package ai.belmetor.bug.view.annotation;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

class AnnotationPresenter extends BasePresenter implements BaseContract.Presenter {

    AnnotationPresenter(AnnotationView view) {
        super(view);
    }

    /**
     * Both the reference and its target are checked, so the call does nothing once the view has
     * been released.
     */
    void onBitmapCaptured(Bitmap bitmap) {
        Reference viewReference = this.view;
        if (viewReference != null) {
            AnnotationView view = (AnnotationView) viewReference.get();
            if (view != null) {
                if (bitmap != null) {
                    view.showBitmap(bitmap);
                } else {
                    //if something went wrong while capturing
                    view.onBitmapUnavailable();
                }
            }
        }
    }
}
