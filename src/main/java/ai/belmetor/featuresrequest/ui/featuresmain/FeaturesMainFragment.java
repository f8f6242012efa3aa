package ai.belmetor.featuresrequest.ui.featuresmain;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.ui.newfeature.NewFeatureFragment;
import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * The first feature requests screen: the features to show and the entry that opens the new-feature
 * form above it.
 */
public class FeaturesMainFragment extends InstabugBaseFragment<Void> {

    @Override
    protected int getLayout() {
        return R.layout.ib_fr_features_main;
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        findViewById(R.id.ib_fr_add_feature).setOnClickListener(v -> openNewFeature());
        refreshFeatures();
    }

    /**
     * No request of the SDK lists feature requests and the SDK keeps none of those it sends, so the
     * list is empty each time: the screen shows its empty state above the add entry.
     */
    public void refreshFeatures() {
        TextView empty = findViewById(R.id.ib_fr_features_empty);
        if (empty != null) {
            empty.setText(R.string.feature_request_no_features);
        }
    }

    /**
     * The form is added above this screen, which stays in its manager, so the activity can refresh
     * it once the form reports a stored feature.
     */
    private void openNewFeature() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().q()
                .add(R.id.instabug_fragment_container, new NewFeatureFragment())
                .addToBackStack(null)
                .j();
    }
}
