/*
 * Shows the full body of one disclaimer. newInstance puts the Disclaimer into the arguments Bundle
 * under "disclaimer". initViews reads it back after the layout is inflated and writes its body
 * into the details TextView.
 */
package ai.belmetor.bug.view.disclaimer;

import ai.belmetor.bug.R;
import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DisclaimerDetailsFragment extends InstabugBaseFragment {
    TextView detailsView;
    Disclaimer disclaimer;

    public DisclaimerDetailsFragment() {
    }

    public static DisclaimerDetailsFragment newInstance(Disclaimer disclaimer) {
        Bundle args = new Bundle();
        args.putSerializable("disclaimer", disclaimer);
        DisclaimerDetailsFragment fragment = new DisclaimerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_lyt_disclaimer_details;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        detailsView = (TextView) findViewById(R.id.instabug_disclaimer_details);
        if (getArguments() != null) {
            disclaimer = (Disclaimer) getArguments().getSerializable("disclaimer");

            if (disclaimer != null && detailsView != null) {
                // String.valueOf shows a null body as the text "null" instead of failing.
                detailsView.setText(String.valueOf(disclaimer.getBody()));
            }
        }
    }

}
