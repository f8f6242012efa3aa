/*
 * Shows one level of the prompt-option tree as a dialog list, with an optional chats icon and a
 * cancel button. newInstance stores the title, a content-description flag and an index path in the
 * arguments. onCreate then resolves that path through PromptOptionsStore and moves the first
 * ChatsOption out of the list into a separate icon. initViews sizes and colours the container,
 * wires the chats icon, list and cancel button, then fills the list, animates it in and applies
 * the theme. On start the presenter calls back updateTitle and setupPbiFooter. Item and chats-icon
 * taps go to the host context, which must implement both Callbacks and AnimationProvider.
 */
package ai.belmetor.bug.invocation.invocationdialog;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import ai.belmetor.bug.R;
import ai.belmetor.coreui.utils.AccessibilityUtils;
import ai.belmetor.coreui.utils.PbiFooterUtils;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.util.Colorizer;
import ai.belmetor.library.util.DrawableUtils;
import ai.belmetor.library.util.ListUtils;
import ai.belmetor.library.util.ThemeApplier;
import ai.belmetor.library.view.ViewUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog fragment listing the prompt options.
 */
public class PromptOptionsDialogFragment extends InstabugBaseFragment<InvocationDialogPresenter>
        implements InvocationDialogView, AdapterView.OnItemClickListener {

    /**
     * The rows shown in the list, without the chats entry. It stays null when the store or the
     * path yields nothing.
     */
    private ArrayList<PromptOption> options;
    private PromptOptionsAdapter adapter;
    /**
     * The first ChatsOption found in the resolved list. Only when this is non-null does initViews
     * show the chats icon and badge.
     */
    private ChatsOption chatsOption = null;
    /**
     * Both host references are set in onAttach and cleared in onDetach, so every use checks them
     * for null.
     */
    private AnimationProvider animationProvider;
    private Callbacks callbacks;
    private ListView listView;
    private TextView titleView;

    /**
     * When itemPath is null the key is left out, so onCreate passes null to the store and gets the
     * root list back.
     */
    public static PromptOptionsDialogFragment newInstance(String dialogTitle, boolean shouldOverrideDialogTitleDescription, int[] itemPath) {

        PromptOptionsDialogFragment fragment = new PromptOptionsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", dialogTitle);
        bundle.putBoolean("dialog_should_override_title_desc", shouldOverrideDialogTitleDescription);
        if (itemPath != null) {
            bundle.putIntArray("item_path", itemPath);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @LayoutRes
    @Override
    protected int getLayout() {
        return R.layout.ib_core_lyt_dialog_fragment;
    }

    /**
     * Adjust to screen vertical measures appearance
     */
    private void adjustListHeight(final @NonNull View mainContainer) {
        // Each row is counted as 56dp, plus 200dp for the title, buttons and margins. With one
        // pixel per dp on an 800px-high screen, 12 options give 56*12+200=872>800, so the
        // container is capped at 800-110=690 and centred. Ten options give 760, so the layout is
        // left alone.
        if (getActivity() == null) return;

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metricsB = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metricsB);
        }
        Context ctx = Belmetor.getApplicationContext();

        RelativeLayout.LayoutParams lp;

        if (options != null && ctx != null &&
                (ViewUtils.convertDpToPx(ctx, 56f) * options.size() + ViewUtils.convertDpToPx(ctx, 200f) > metricsB.heightPixels)) {
            // Replaces the container's layout params outright: width wraps its content, height is
            // the screen height minus 110dp, centred in the parent.
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, metricsB.heightPixels - ViewUtils.convertDpToPx(ctx, 110f));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            mainContainer.setLayoutParams(lp);
        }
    }

    @Override
    protected void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        View mainContainer = findViewById(R.id.instabug_main_prompt_container);
        if (mainContainer != null && getContext() != null) {
            // Sizing happens first, then the background colour is set from the theme attribute.
            // applyTheme may still override that colour at the end of initViews.
            adjustListHeight(mainContainer);

            DrawableUtils.setColor(mainContainer,
                    AttrResolver.resolveAttributeColor(getContext(), R.attr.instabug_background_color));
        }

        titleView = findViewById(R.id.instabug_fragment_title);
        if (titleView != null) {
            ViewCompat.setTransitionName(titleView, "title");

            // The title's spoken description is replaced only when TalkBack is on and the caller
            // set the override flag in newInstance.
            if (AccessibilityUtils.isTalkbackEnabled() && getArguments() != null && getArguments().getBoolean("dialog_should_override_title_desc")) {
                titleView.setContentDescription(getLocalizedString(
                        R.string.ibg_prompt_options_title_content_description));
            }
        }

        // Setting ChatsOptions UI
        if (chatsOption != null) {
            View chatContainer = findViewById(R.id.instabug_chats_list_icon_container);
            if (chatContainer != null) {
                chatContainer.setVisibility(View.VISIBLE);
                // The click listener is attached only if the host callbacks are present when the
                // views are built.
                if (callbacks != null) {
                    chatContainer.setOnClickListener(this::onChatsIconClick);
                }
            }
            //  Set chats list icon
            ImageView chatsListIcon = findViewById(R.id.instabug_chats_list_icon);
            if (chatsListIcon != null) {
                Drawable drawableSimpleList = chatsListIcon.getDrawable();
                // SRC_IN keeps the icon's shape but fills it entirely with the primary colour.
                drawableSimpleList.setColorFilter(SettingsManager.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
            }

            // Set notification icon
            TextView notificationCount = findViewById(R.id.instabug_notification_count);
            // A positive count shows the badge with its number. Zero or a negative count hides it
            // with GONE, so it takes no space.
            if (chatsOption.getCount() > 0) {
                if (notificationCount != null) {
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setContentDescription(getLocalizedString(
                            R.string.ibg_prompt_options_notification_count_content_description,
                            chatsOption.getCount()));
                }
                int dotColor = getResources().getColor(R.color.ib_core_notification_dot_color);
                // Set the notification dots color
                if (notificationCount != null && getContext() != null) {
                    Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.ibg_core_bg_white_oval);
                    // If the oval drawable cannot be loaded, the badge background is cleared to
                    // null rather than left at its old value.
                    Drawable tintedDrawable = background != null ? Colorizer.getTintedDrawable(dotColor, background) : null;
                    notificationCount.setBackgroundDrawable(tintedDrawable);
                }

                if (notificationCount != null) {
                    notificationCount.setText(String.valueOf(chatsOption.getCount()));
                }
            } else {
                if (notificationCount != null) {
                    notificationCount.setVisibility(View.GONE);
                }
            }
        }

        listView = findViewById(R.id.instabug_prompt_options_list_view);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            // The adapter starts empty and is given the theme from the base fragment. refreshList
            // fills it below.
            adapter = new PromptOptionsAdapter(theme);
            listView.setAdapter(adapter);

            if (AccessibilityUtils.isTalkbackEnabled()) {
                // With TalkBack on, the list announces a scroll-forward action with a localized
                // label.
                ViewCompat.setAccessibilityDelegate(listView, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        info.addAction(
                                new AccessibilityNodeInfoCompat
                                        .AccessibilityActionCompat(
                                        AccessibilityNodeInfo.ACTION_SCROLL_FORWARD,
                                        getLocalizedString(R.string.ibg_prompt_options_list_view_scroll_description)
                                )
                        );
                    }
                });
            }
        }

        // Setting cancel UI
        Button cancelBtn = findViewById(R.id.instabug_prompt_cancel_btn);

        // The cancel button text uses the primary colour, and tapping it finishes the host
        // activity.
        cancelBtn.setTextColor(SettingsManager.getInstance().getPrimaryColor());
        cancelBtn.setOnClickListener(this::onCancelClick);

        // Order matters. refreshList needs the adapter created above, the enter animations need
        // listView, and the theme runs last so its title, button and non-zero background override
        // the colours set earlier.
        refreshList();
        startEnterAnimations();
        applyTheme(titleView, cancelBtn, mainContainer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement both interfaces. Otherwise attaching fails at once with
        // a RuntimeException.
        if (!(context instanceof Callbacks) || !(context instanceof AnimationProvider)) {
            throw new RuntimeException(context.toString() + " must implement InstabugDialogFragment.Callbacks and AnimationProvider");
        }

        callbacks = (Callbacks) context;
        animationProvider = (AnimationProvider) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The retained instance is requested before super.onCreate. Because a retained fragment
        // keeps its fields, the presenter is created only when none exists yet.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);

        if (presenter == null) {
            presenter = createPresenter();
        }

        // A null or empty path gives the root list. An out-of-range index or an option without
        // children gives null, which leaves options null and the list empty.
        ArrayList<PromptOption> items = PromptOptionsStore.resolveOptionsPath(getArguments() != null ? getArguments().getIntArray("item_path") : null);
        if (items != null) {
            setItemsAndExtractChats(items);
        }
    }

    @Override
    public void updateTitle() {
        // The title is set only when a title argument was given. Otherwise the layout's text
        // stays.
        if (titleView != null && getArguments() != null && getArguments().getString("dialog_title") != null) {
            titleView.setText(getArguments().getString("dialog_title"));
        }
    }

    @Override
    public void onDestroyView() {
        // Exit animations must start before the fields are nulled, because startExitAnimations
        // reads listView.
        startExitAnimations();
        titleView = null;
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
        animationProvider = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        if (listView != null) {
            // Item clicks are switched off after the first tap and not turned back on here, so a
            // second tap cannot send another selection.
            listView.setOnItemClickListener(null);
        }

        if (callbacks != null) {
            // The option at the clicked position is looked up in options (chats entry already
            // removed) with ListUtils.safeGet. It is sent along with the main container and footer
            // views.
            callbacks.onOptionSelectedWithViews((PromptOption) ListUtils.safeGet(options, position),
                    findViewById(R.id.instabug_main_prompt_container),
                    findViewById(R.id.instabug_pbi_container));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (presenter != null) {
            // The presenter calls back updateTitle and then setupPbiFooter.
            presenter.onViewStarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (presenter != null) {
            presenter.onViewStopped();
        }
    }

    /**
     * Title and list both use the host's enter animation with a 100ms start offset. Nothing runs
     * before onAttach or after onDetach, because animationProvider is null then.
     */
    public void startEnterAnimations() {
        Context ctx = getContext();
        if (ctx == null || animationProvider == null) {
            return;
        }

        // Animating the title
        View titleViews = findViewById(R.id.layout_title_container);
        if (titleViews != null) {
            Animation titleViewsAnimation = AnimationUtils.loadAnimation(ctx, animationProvider.getEnterAnimation());
            titleViewsAnimation.setStartOffset(100);
            titleViews.setAnimation(titleViewsAnimation);
        }

        // Animating the list view
        final ListView listView = this.listView;
        if (listView != null) {
            Animation listViewAnimation = AnimationUtils.loadAnimation(ctx, animationProvider.getEnterAnimation());
            listViewAnimation.setStartOffset(100);
            listViewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The scrollbar is hidden while the list moves and shown again when the
                    // animation ends.
                    listView.setVerticalScrollBarEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listView.setVerticalScrollBarEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // A zero fade delay makes the re-enabled scrollbar start fading as soon as it appears.
            listView.setScrollBarDefaultDelayBeforeFade(0);
            listView.setAnimation(listViewAnimation);
        }
    }

    /**
     * Uses the host's exit animation with no start offset, and the same scrollbar handling as the
     * enter animation.
     */
    public void startExitAnimations() {
        Context ctx = getContext();
        if (ctx == null || animationProvider == null) {
            return;
        }

        View titleViews = findViewById(R.id.layout_title_container);
        if (titleViews != null) {
            titleViews.setAnimation(AnimationUtils.loadAnimation(ctx, animationProvider.getExitAnimation()));
        }
        final ListView listView = this.listView;
        if (listView != null) {
            Animation listViewAnimation = AnimationUtils.loadAnimation(ctx, animationProvider.getExitAnimation());
            listViewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listView.setVerticalScrollBarEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listView.setVerticalScrollBarEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            listView.setAnimation(listViewAnimation);
        }
    }

    /**
     * Refresh prompts list.
     */
    public void refreshList() {
        // A null or empty options list leaves the adapter untouched, so it keeps whatever it
        // showed before.
        if (options != null && adapter != null && options.size() > 0) {

            adapter.setOptions(options);

            adapter.notifyDataSetChanged();
        }
    }

    void applyTheme(TextView titleView, Button cancelBtn, View mainContainer) {
        if (theme != null) {
            ThemeApplier.applyTitleStyle(titleView, theme);
            ThemeApplier.applyCtaStyle(cancelBtn, theme);

            int bgColor = theme.getBackgroundColor();
            // A background colour of 0 is treated as unset, so the earlier attribute colour stays.
            if (bgColor != 0) {
                mainContainer.setBackgroundColor(bgColor);
            }
        }
    }

    @Override
    public void setupPbiFooter() {
        // The shared helper decides the footer's state from the root view. If the footer ends up
        // visible and TalkBack is on, the footer and all its children are hidden from
        // accessibility.
        PbiFooterUtils.handlePbiFooter(rootView);
        final View pbiView = findViewById(R.id.instabug_pbi_container);
        if (pbiView != null && pbiView.getVisibility() == View.VISIBLE && AccessibilityUtils.isTalkbackEnabled()) {
            pbiView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    private InvocationDialogPresenter createPresenter() {
        return new InvocationDialogPresenter(this);
    }

    private void onChatsIconClick(View view) {
        // A chats-icon tap sends two callbacks in order: the bare selection first, then the
        // selection with the main container and footer views.
        if (chatsOption != null && callbacks != null) {
            callbacks.onOptionSelected(chatsOption);
            callbacks.onOptionSelectedWithViews(chatsOption,
                    findViewById(R.id.instabug_main_prompt_container),
                    findViewById(R.id.instabug_pbi_container));
        }
    }

    private void onCancelClick(View view) {
        finishActivity();
    }

    private void setItemsAndExtractChats(List<PromptOption> items) {
        // The list is copied, so removing the chats entry below does not change the list held by
        // PromptOptionsStore.
        options = new ArrayList<>(items);

        Collections.copy(options, items);

        int chatsOptionIndex = -1;
        // Only the first ChatsOption is removed. For example, [A, C1, B, C2] leaves options as [A,
        // B, C2] with chatsOption set to C1.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i) instanceof ChatsOption) {
                chatsOptionIndex = i;
                break;
            }
        }

        if (chatsOptionIndex != -1) {
            chatsOption = (ChatsOption) options.remove(chatsOptionIndex);
        }
    }


    /**
     * Implemented by the host context, which onAttach checks.
     */
    interface Callbacks {
        /**
         * @param promptOption the selected {@link PromptOption}.
         */
        void onOptionSelected(PromptOption promptOption);

        /**
         * @param promptOption the selected {@link PromptOption}.
         * @param views        the dialog views passed along with the selection
         */
        void onOptionSelectedWithViews(PromptOption promptOption, View... views);
    }
}
