package ai.belmetor.bug.invocation.invocationdialog;

import ai.belmetor.bug.BugNavigation;
import ai.belmetor.bug.BugPlugin;
import ai.belmetor.bug.R;
import ai.belmetor.bug.SdkStateManager;
import ai.belmetor.bug.invocation.InvocationManager;
import ai.belmetor.coreui.base.BaseFragmentActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The prompt the SDK opens when invoked: the options list over the app, and the sub-list of an
 * option that has sub-options. Cancel ends the invocation; a chosen option opens the report form
 * of its type.
 */
public class BelmetorDialogActivity extends BaseFragmentActivity<Void>
        implements PromptOptionsDialogFragment.Callbacks, AnimationProvider {

    private static final String EXTRA_TITLE = "dialog_title";
    private static final String EXTRA_SCREENSHOT_URI = "screenshot_uri";
    private static final String EXTRA_OPTIONS = "prompt_options";
    private static final String EXTRA_OVERRIDE_TITLE_DESCRIPTION = "dialog_should_override_title_desc";

    /**
     * The report's first screenshot; null when none was taken.
     */
    @Nullable
    private Uri screenshotUri;

    /**
     * Set once the report form has taken the invocation over. Until then, closing the prompt ends
     * the invocation as cancelled.
     */
    private boolean reportFormOpened;

    public static void start(Activity activity, String title, @Nullable Uri screenshotUri,
                             ArrayList<PromptOption> options, boolean shouldOverrideTitleDescription) {
        Intent intent = new Intent(activity, BelmetorDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SCREENSHOT_URI, screenshotUri);
        intent.putExtra(EXTRA_OPTIONS, options);
        intent.putExtra(EXTRA_OVERRIDE_TITLE_DESCRIPTION, shouldOverrideTitleDescription);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_activity;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    protected void initViews() {
        Intent intent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            screenshotUri = intent.getParcelableExtra(EXTRA_SCREENSHOT_URI, Uri.class);
        } else {
            screenshotUri = intent.getParcelableExtra(EXTRA_SCREENSHOT_URI);
        }
        // The fragment reads the options it lists from the store.
        PromptOptionsStore.setOptions((ArrayList<PromptOption>) intent.getSerializableExtra(EXTRA_OPTIONS));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container, PromptOptionsDialogFragment.newInstance(
                        intent.getStringExtra(EXTRA_TITLE),
                        intent.getBooleanExtra(EXTRA_OVERRIDE_TITLE_DESCRIPTION, false),
                        null))
                .commit();
    }

    /**
     * The chats option comes through {@link #onOptionSelectedWithViews} as well.
     */
    @Override
    public void onOptionSelected(PromptOption promptOption) {
    }

    /**
     * An option with sub-options opens its sub-list; any other opens its report form and the
     * prompt closes.
     */
    @Override
    public void onOptionSelectedWithViews(PromptOption promptOption, View... views) {
        if (promptOption == null) return;
        ArrayList<PromptOption> children = promptOption.getChildren();
        if (children != null && !children.isEmpty()) {
            showSubOptions(promptOption);
            return;
        }
        openReportForm(promptOption);
        finish();
    }

    /**
     * Where the report form of the chosen option's type opens. The option's
     * {@link PromptOption#getOrder()} holds its plugin's prompt option identifier (for the bug
     * plugin, a {@code BugPlugin.ReportType}'s {@code promptOptionIdentifier}); {@link #screenshotUri}
     * is the report's first screenshot. An open form owns the invocation and sets
     * {@link #reportFormOpened}; an option of no report type leaves it to the closing prompt.
     */
    private void openReportForm(PromptOption promptOption) {
        for (BugPlugin.ReportType type : BugPlugin.ReportType.values()) {
            if (type.getPromptOptionIdentifier() != promptOption.getOrder()) continue;
            SdkStateManager.getInstance().setActivity(this);
            SdkStateManager.getInstance().getBug().setBugType(type.getKey());
            startActivity(BugNavigation.createBugReportingIntent(this));
            reportFormOpened = true;
        }
    }

    private void showSubOptions(PromptOption option) {
        int[] path = pathOf(option);
        if (path == null) return;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container,
                        PromptOptionsDialogFragment.newInstance(option.getTitle(), true, path))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The option's place in the store's tree, from the root list down; null when it isn't there.
     */
    @Nullable
    private static int[] pathOf(PromptOption option) {
        PromptOption parent = option.getParent();
        ArrayList<PromptOption> siblings = parent == null ? PromptOptionsStore.getOptions() : parent.getChildren();
        int index = siblings == null ? -1 : siblings.indexOf(option);
        if (index < 0) return null;
        if (parent == null) return new int[]{index};
        int[] parentPath = pathOf(parent);
        if (parentPath == null) return null;
        int[] path = new int[parentPath.length + 1];
        System.arraycopy(parentPath, 0, path, 0, parentPath.length);
        path[parentPath.length] = index;
        return path;
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.ib_core_anim_fade_in;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.ib_core_anim_fade_out;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !reportFormOpened) {
            InvocationManager.getInstance().endInvocation(SdkStateManager.DismissType.CANCEL);
        }
    }
}
