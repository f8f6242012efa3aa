/*
 * Drives the prompt-options dialog's start event. Once the view is reachable, it refreshes the
 * title and then sets up the footer. The stop event does nothing.
 */
package ai.belmetor.bug.invocation.invocationdialog;

import ai.belmetor.library.core.ui.BasePresenter;

public class InvocationDialogPresenter extends BasePresenter {

    public InvocationDialogPresenter(InvocationDialogView view) {
        super(view);
    }

    private void notifyTitleUpdate() {
        // Both the held reference and the view it points to may be null, so each step checks them
        // before calling into the view.
        if (view != null) {
            InvocationDialogView currentView = (InvocationDialogView) view.get();
            if (currentView != null) {
                currentView.updateTitle();
            }
        }
    }


    public void onViewStarted() {
        if (view != null) {
            InvocationDialogView currentView = (InvocationDialogView) view.get();
            if (currentView != null) {
                notifyTitleUpdate();
                currentView.setupPbiFooter();
            }
        }
    }

    public void onViewStopped() {

    }
}
