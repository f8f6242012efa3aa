/*
 * Shows the add-comment form for one feature and gives the presenter the view operations it calls
 * back. newInstance stores the feature id in the arguments, and initViews reads it back and builds
 * the presenter. The submit button calls presenter.addComment, which reads the name field as the
 * title and the comment field as the description. On success the presenter clears the fields and
 * calls finishActivity, which asks the host activity to refresh the feature details and pops this
 * form off the back stack.
 */
package ai.belmetor.featuresrequest.ui.addcomment;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.featuresrequest.ui.custom.ThanksActivity;
import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

/**
 * The add-comment form above a feature's details: the commenter's name (the form's title) and the
 * comment (its description).
 */
public class AddCommentFragment extends InstabugBaseFragment<AddCommentPresenter> implements AddCommentView {

    private static final String KEY_FEATURE_ID = "feature_id";

    private EditText nameInput;
    private EditText commentInput;
    private View submit;
    private View progress;

    /**
     * The id travels in the arguments bundle, so it comes back when the fragment is recreated from
     * its arguments.
     */
    public static AddCommentFragment newInstance(long featureId) {
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_FEATURE_ID, featureId);
        AddCommentFragment fragment = new AddCommentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.ib_fr_add_comment;
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        nameInput = findViewById(R.id.ib_fr_add_comment_name);
        commentInput = findViewById(R.id.ib_fr_add_comment_body);
        submit = findViewById(R.id.ib_fr_add_comment_submit);
        progress = findViewById(R.id.ib_fr_add_comment_progress);
        // Without arguments the id defaults to 0, and the presenter then puts that 0 in the
        // comment's path.
        long featureId = getArguments() == null ? 0 : getArguments().getLong(KEY_FEATURE_ID);
        // The presenter is assigned before the click listener is set, so it is already there when
        // the lambda runs.
        presenter = new AddCommentPresenter(this, featureId);
        submit.setOnClickListener(v -> presenter.addComment());
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * The comment is stored: the details beneath fetch their timeline again and this form closes.
     */
    @Override
    public void finishActivity() {
        // Outside that host activity nothing happens, and the form stays open.
        if (getActivity() instanceof FeaturesRequestActivity) {
            ((FeaturesRequestActivity) getActivity()).refreshFeatureDetails();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void showTitleError(String error) {
        nameInput.setError(error);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submit.setEnabled(enabled);
    }

    @Override
    public void showDescriptionError(String error) {
        commentInput.setError(error);
    }

    @Override
    public void clearFields() {
        nameInput.setText("");
        commentInput.setText("");
    }

    @Override
    public void showThanks() {
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), ThanksActivity.class));
        }
    }

    @Override
    public void resetForm() {
        // Runs after a failed send: it clears both field errors, hides the progress and re-enables
        // submit so the user can retry; the presenter then puts the failure message on the comment
        // field.
        nameInput.setError(null);
        commentInput.setError(null);
        hideProgress();
        setSubmitEnabled(true);
    }

    @Override
    public String getTitle() {
        // The presenter trims this value and treats a blank one as missing.
        return nameInput.getText().toString();
    }

    @Override
    public String getDescription() {
        return commentInput.getText().toString();
    }
}
