/*
 * Each page is built through create, which stores the icon resource, title, content and live flag
 * in the fragment's arguments. initViews reads them back into the inflated layout's views. A page
 * with no arguments keeps the layout as it is, and any view missing from the layout is skipped.
 */
package ai.belmetor.bug.onboardingbugreporting;

import ai.belmetor.bug.R;
import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the welcome message: an icon, a title and a content text. The live welcome page
 * closes the screen when tapped, as a tap anywhere else on it does.
 */
public class OnboardingPage extends InstabugBaseFragment<Void> {

    /**
     * The constructor must stay empty so the system can recreate the fragment; the page's content
     * then comes back from its saved arguments.
     */
    public OnboardingPage() {
    }

    public static OnboardingPage create(int iconRes, String title, String content) {
        // Pages built through this overload are not live.
        return create(iconRes, title, content, false);
    }

    public static OnboardingPage create(int iconRes, String title, String content, boolean live) {
        Bundle args = new Bundle();
        args.putInt("icon", iconRes);
        args.putString("title", title);
        args.putString("content", content);
        args.putBoolean("live", live);
        OnboardingPage page = new OnboardingPage();
        page.setArguments(args);
        return page;
    }

    @Override
    protected int getLayout() {
        return R.layout.ib_bg_onboarding_page;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) return;
        ImageView icon = findViewById(R.id.ib_bg_onboarding_page_icon);
        if (icon != null) icon.setImageResource(args.getInt("icon"));
        TextView title = findViewById(R.id.ib_bg_onboarding_page_title);
        if (title != null) title.setText(args.getString("title"));
        TextView content = findViewById(R.id.ib_bg_onboarding_page_content);
        if (content != null) content.setText(args.getString("content"));
        if (args.getBoolean("live")) {
            rootView.setOnClickListener(v -> finishActivity());
        }
    }
}
