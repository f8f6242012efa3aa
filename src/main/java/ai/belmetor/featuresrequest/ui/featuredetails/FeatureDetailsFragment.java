/*
 * Shows one feature, passed in as a serialized FeatureRequest, with its timeline listed below it.
 * initViews fills in the title, description and status from the argument and then starts
 * refreshDetails. refreshDetails asks the timeline repository for the feature's events and posts
 * the result to the main thread. showTimeline rebuilds the list from scratch each time, with one
 * text row per event, or a single error row when the fetch failed. The add-comment entry stacks an
 * AddCommentFragment above this one, and refreshDetails is public so the timeline can be fetched
 * again after a comment is stored.
 */
package ai.belmetor.featuresrequest.ui.featuredetails;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.models.FeatureRequest;
import ai.belmetor.featuresrequest.models.TimelineItem;
import ai.belmetor.featuresrequest.network.timelinerepository.TimelineCallback;
import ai.belmetor.featuresrequest.network.timelinerepository.TimelineRepository;
import ai.belmetor.featuresrequest.ui.addcomment.AddCommentFragment;
import ai.belmetor.featuresrequest.utils.StatusViewHelper;
import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.util.threading.PoolProvider;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * One feature's title, description and status above its timeline, oldest first, and the entry
 * that opens the add-comment form above it.
 */
public class FeatureDetailsFragment extends InstabugBaseFragment<Void> {

    private static final String KEY_FEATURE = "feature";

    /**
     * The whole feature is stored in the arguments as Serializable, and getFeature reads it back
     * each time it is needed instead of keeping a field.
     */
    public static FeatureDetailsFragment newInstance(FeatureRequest feature) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_FEATURE, feature);
        FeatureDetailsFragment fragment = new FeatureDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The cast is unchecked, so the arguments must hold the feature that newInstance stored.
     */
    private FeatureRequest getFeature() {
        return (FeatureRequest) getArguments().getSerializable(KEY_FEATURE);
    }

    private long getFeatureId() {
        return getFeature().getId();
    }

    @Override
    protected int getLayout() {
        return R.layout.ib_fr_feature_details;
    }

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        findViewById(R.id.ib_fr_details_add_comment).setOnClickListener(v -> openAddComment());
        FeatureRequest feature = getFeature();
        ((TextView) findViewById(R.id.ib_fr_details_title)).setText(feature.getTitle());
        ((TextView) findViewById(R.id.ib_fr_details_description)).setText(feature.getDescription());
        StatusViewHelper.setStatus(feature.getStatus(), feature.getColor(), findViewById(R.id.ib_fr_details_status), getContext());
        // The timeline is fetched every time the views are built, after the fixed fields are
        // filled in.
        refreshDetails();
    }

    /**
     * Fetches the timeline again and shows it once it arrives; a failed fetch shows an error in its
     * place.
     */
    public void refreshDetails() {
        TimelineRepository.getInstance().fetchTimeline(getFeatureId(), new TimelineCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to TimelineItem, so a success must deliver that type.
                PoolProvider.postMainThreadTask(() -> showTimeline((TimelineItem) response));
            }

            @Override
            public void onError(Throwable e) {
                // A failed fetch passes null, which showTimeline turns into the error row.
                PoolProvider.postMainThreadTask(() -> showTimeline(null));
            }
        });
    }

    private void showTimeline(@Nullable TimelineItem timeline) {
        LinearLayout list = findViewById(R.id.ib_fr_details_timeline);
        // The callback can arrive after the view is gone; with no list or no context there is
        // nothing to draw into, so it returns.
        if (list == null || getContext() == null) {
            return;
        }
        // Clearing first stops a second refresh from adding the same events twice.
        list.removeAllViews();
        if (timeline == null) {
            addRow(list, getLocalizedString(R.string.feature_request_timeline_error));
            return;
        }
        for (TimelineItem.Event event : timeline.getEvents()) {
            // A status change has no body; its type names it.
            String text = event.getBody() != null ? event.getBody() : event.getType();
            // A comment by "user" with body "+1" reads "user: +1"; an event of type "Planned" with
            // no body and no name reads just "Planned".
            addRow(list, event.getName() != null ? event.getName() + ": " + text : text);
        }
    }

    private void addRow(LinearLayout list, String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        list.addView(row);
    }

    private void openAddComment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // add, rather than replace, keeps this fragment in the manager beneath the form, so it is
        // still there to be refreshed; addToBackStack lets the back button pop the form.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.instabug_fragment_container, AddCommentFragment.newInstance(getFeatureId()))
                .addToBackStack(null)
                .commit();
    }
}
