package ai.belmetor.featuresrequest.ui.newfeature;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

/**
 * The new-feature form: a title, a description and who suggests it. The host activity shows the
 * progress while the presenter sends it, and takes over once it is stored.
 */
public class NewFeatureFragment extends InstabugBaseFragment<FeatureRequestPresenter> implements FeatureRequestView {

    private EditText titleInput;
    private EditText descriptionInput;
    private EditText nameInput;
    private EditText emailInput;

    @Override
    protected int getLayout() {
        return R.layout.ib_fr_new_feature;
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        titleInput = findViewById(R.id.ib_fr_new_feature_title);
        descriptionInput = findViewById(R.id.ib_fr_new_feature_description);
        nameInput = findViewById(R.id.ib_fr_new_feature_name);
        emailInput = findViewById(R.id.ib_fr_new_feature_email);
        findViewById(R.id.ib_fr_new_feature_submit).setOnClickListener(v -> presenter.submitFeatureRequest());
        presenter = new FeatureRequestPresenter(this);
    }

    @Nullable
    private FeaturesRequestActivity host() {
        return getActivity() instanceof FeaturesRequestActivity ? (FeaturesRequestActivity) getActivity() : null;
    }

    @Override
    public void showEmailField() {
        nameInput.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFeatureFields() {
        titleInput.setVisibility(View.VISIBLE);
        descriptionInput.setVisibility(View.VISIBLE);
    }

    @Override
    public String getEmail() {
        return emailInput.getText().toString().trim();
    }

    @Override
    public void setEmail(String email) {
        emailInput.setText(email);
    }

    @Override
    public String getUsername() {
        return nameInput.getText().toString().trim();
    }

    @Override
    public void setUsername(String username) {
        nameInput.setText(username);
    }

    /**
     * Nothing in this form depends on comments being allowed.
     */
    @Override
    public void setCommentsEnabled(boolean enabled) {
    }

    /**
     * Null while the title is empty, which the presenter refuses to send.
     */
    @Override
    public String getTitle() {
        String title = titleInput.getText().toString().trim();
        return title.isEmpty() ? null : title;
    }

    @Override
    public String getDescription() {
        return descriptionInput.getText().toString().trim();
    }

    /**
     * The feature this form suggests is the one its title names.
     */
    @Override
    public String getSelectedFeature() {
        return getTitle();
    }

    @Override
    public void showLoading() {
        if (host() != null) {
            host().showProgressDialog();
        }
    }

    @Override
    public void hideLoading() {
        if (host() != null) {
            host().dismissProgressDialog();
        }
    }

    @Override
    public void showError(int messageRes) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getLocalizedString(messageRes), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showTitleError(int messageRes) {
        titleInput.setError(getLocalizedString(messageRes));
    }

    /**
     * The feature is stored: the activity closes this form, refreshes the list and thanks the user.
     */
    @Override
    public void finishActivity() {
        if (host() != null) {
            host().onSubmissionSucceeded();
        }
    }
}
