package ai.belmetor.featuresrequest.ui.featuresmain;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.models.FeatureRequest;
import ai.belmetor.featuresrequest.network.service.FeaturesRequestService;
import ai.belmetor.featuresrequest.settings.FeaturesRequestSettings;
import ai.belmetor.featuresrequest.ui.featuredetails.FeatureDetailsFragment;
import ai.belmetor.featuresrequest.ui.newfeature.NewFeatureFragment;
import ai.belmetor.featuresrequest.utils.StatusViewHelper;
import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.threading.PoolProvider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The first feature requests screen: the sort choice, the app's features in that order and the
 * entry that opens the new-feature form above it. A row opens its feature's details.
 */
public class FeaturesMainFragment extends InstabugBaseFragment<Void> {

    @Override
    protected int getLayout() {
        return R.layout.ib_fr_features_main;
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        findViewById(R.id.ib_fr_add_feature).setOnClickListener(v -> open(new NewFeatureFragment()));
        initSort();
        refreshFeatures();
    }

    /**
     * The choice starts at the last sort kept; another choice is kept and the list is fetched again
     * in it.
     */
    private void initSort() {
        ArrayList<CharSequence> sorts = new ArrayList<>();
        sorts.add(getLocalizedString(R.string.feature_request_sort_top_rated));
        sorts.add(getLocalizedString(R.string.feature_request_sort_newest));
        FeaturesSpinnerAdapter adapter = new FeaturesSpinnerAdapter(getContext(), R.layout.ib_fr_sort_item,
                R.layout.ib_fr_sort_drop_down_item, sorts);
        adapter.setSelectedIndex(FeaturesRequestSettings.getLastSortBy());
        Spinner sort = findViewById(R.id.ib_fr_features_sort);
        sort.setAdapter(adapter);
        sort.setSelection(FeaturesRequestSettings.getLastSortBy());
        sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != FeaturesRequestSettings.getLastSortBy()) {
                    FeaturesRequestSettings.setLastSortBy(position);
                    adapter.setSelectedIndex(position);
                    refreshFeatures();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fetches the list again in the kept sort and shows it once it arrives; a failed fetch shows an
     * error in its place.
     */
    public void refreshFeatures() {
        String sortBy = FeaturesRequestSettings.isSortByDefault() ? "top_votes" : "newest";
        FeaturesRequestService.getInstance().fetchFeatures(sortBy, new Request.Callbacks<JSONObject, Throwable>() {
            @Override
            public void onSucceeded(JSONObject response) {
                try {
                    List<FeatureRequest> features = response == null ? null : FeatureRequest.fromJson(response);
                    PoolProvider.postMainThreadTask(() -> showFeatures(features));
                } catch (JSONException e) {
                    onFailed(e);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                PoolProvider.postMainThreadTask(() -> showFeatures(null));
            }
        });
    }

    /**
     * Each row shows a feature's title, its status in its colour and its votes and comments; with
     * no features the empty text shows, and with none fetched the error.
     */
    private void showFeatures(@Nullable List<FeatureRequest> features) {
        LinearLayout list = findViewById(R.id.ib_fr_features_list);
        TextView empty = findViewById(R.id.ib_fr_features_empty);
        if (list == null || getContext() == null) {
            return;
        }
        list.removeAllViews();
        empty.setText(features == null ? R.string.feature_request_list_error : R.string.feature_request_no_features);
        empty.setVisibility(features == null || features.isEmpty() ? View.VISIBLE : View.GONE);
        if (features == null) {
            return;
        }
        for (FeatureRequest feature : features) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.ib_fr_feature_row, list, false);
            ((TextView) row.findViewById(R.id.ib_fr_feature_title)).setText(feature.getTitle());
            StatusViewHelper.setStatus(feature.getStatus(), feature.getColor(), row.findViewById(R.id.ib_fr_feature_status), getContext());
            ((TextView) row.findViewById(R.id.ib_fr_feature_votes)).setText(getLocalizedString(
                    R.string.feature_request_votes_comments, feature.getVotesCount(), feature.getCommentsCount()));
            row.setOnClickListener(v -> open(FeatureDetailsFragment.newInstance(feature)));
            list.addView(row);
        }
    }

    /**
     * The form or the details are added above this screen, which stays in its manager, so the
     * activity can refresh it once the form reports a stored feature.
     */
    private void open(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.instabug_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
