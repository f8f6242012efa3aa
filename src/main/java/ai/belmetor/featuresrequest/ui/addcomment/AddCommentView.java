/*
 * Contract for a screen with a title and a description field: the presenter reads those fields,
 * shows errors and progress, enables submit, and closes the screen or thanks the user.
 */
package ai.belmetor.featuresrequest.ui.addcomment;

import ai.belmetor.library.core.ui.BaseContract;

public interface AddCommentView extends BaseContract.View {
    void showProgress();

    void hideProgress();

    void finishActivity();

    void showTitleError(String error);

    void setSubmitEnabled(boolean enabled);

    void showDescriptionError(String error);

    void clearFields();

    void showThanks();

    void resetForm();

    String getTitle();

    String getDescription();
}
