package ai.belmetor.featuresrequest.ui.newfeature;

import ai.belmetor.library.core.ui.BaseContract;

/**
 * The new-feature form: title, description, the sender's name and email, and the feature picked.
 */
public interface FeatureRequestView extends BaseContract.View {
    void showEmailField();

    void showFeatureFields();

    String getEmail();

    void setEmail(String email);

    String getUsername();

    void setUsername(String username);

    void setCommentsEnabled(boolean enabled);

    String getTitle();

    String getDescription();

    String getSelectedFeature();

    void showLoading();

    void hideLoading();

    void showError(int messageRes);

    void showTitleError(int messageRes);

    void finishActivity();
}
