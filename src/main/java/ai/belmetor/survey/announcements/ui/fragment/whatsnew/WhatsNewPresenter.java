/*
 * Shows an announcement in a view held through a Reference in the base presenter, and turns
 * touches into gestures where only a downward swipe does anything. Each touch goes first to
 * SurveyGestureHelper and then to a GestureDetector, built on the first touch, whose
 * GestureListener reports swipes and taps back to this presenter. A swipe down dismisses the view,
 * and every other gesture is ignored. Each method that uses the view reads the reference first and
 * does nothing once get() returns null.
 */
package ai.belmetor.survey.announcements.ui.fragment.whatsnew;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.survey.announcements.models.AnnouncementItem;
import ai.belmetor.survey.ui.gestures.GestureListener;
import ai.belmetor.survey.ui.gestures.SurveyGestureHelper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.Reference;

public class WhatsNewPresenter extends BasePresenter implements BaseContract.Presenter, SurveyGestureHelper.TouchListener, GestureListener.GestureCallbacks {

    /**
     * Built on the first touch with that view's context and reused for every later touch, so the
     * context stays that of the first touched view.
     */
    private GestureDetector gestureDetector;

    public WhatsNewPresenter(WhatsNewView whatsNewView) {
        super(whatsNewView);
    }

    @Override
    public void onSwipeLeft() {
        // wn doesn't support this kind of gesture
    }

    @Override
    public void onSwipeRight() {
        // wn doesn't support this kind of gesture
    }

    @Override
    public void onSwipeDown() {
        dismissView();
    }

    @Override
    public void onSwipeUp() {
        // wn doesn't support this kind of gesture
    }

    @Override
    public void onSingleTap() {
        // wn doesn't support this kind of gesture
    }

    @Override
    public void close() {
        final Reference viewReference = this.view;
        // Reference.get() returns null once the referent is cleared, and then there is nothing to
        // dismiss.
        final WhatsNewView view = viewReference != null ? (WhatsNewView) viewReference.get() : null;
        if (view != null) {
            view.dismiss();
        }
    }

    public void handleAnnouncement(AnnouncementItem announcementItem) {
        final Reference viewReference = this.view;
        final WhatsNewView view = viewReference != null ? (WhatsNewView) viewReference.get() : null;
        if (view != null) {
            // The item is prepared only when a view exists, so an item passed after the view is
            // gone is left untouched.
            announcementItem.prepareForDisplay();
            view.showAnnouncement(announcementItem);
        }
    }

    public void onTouch(View view, MotionEvent motionEvent) {
        // use a custom touch listener
        SurveyGestureHelper.handleTouch(view, motionEvent, this);
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), new GestureListener(this));
        }
        gestureDetector.onTouchEvent(motionEvent);
    }

    private void dismissView() {
        // Same dismissal as close(), reached from onSwipeDown.
        final Reference viewReference = this.view;
        final WhatsNewView whatsNewView = viewReference != null ? (WhatsNewView) viewReference.get() : null;
        if (whatsNewView != null) {
            whatsNewView.dismiss();
        }
    }
}
