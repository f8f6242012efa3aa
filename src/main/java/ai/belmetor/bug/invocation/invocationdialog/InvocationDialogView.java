/*
 * Callbacks the presenter makes on start, title first, then footer.
 */
package ai.belmetor.bug.invocation.invocationdialog;

import ai.belmetor.library.core.ui.BaseContract;

public interface InvocationDialogView extends BaseContract.View {

    void updateTitle();

    void setupPbiFooter();
}
