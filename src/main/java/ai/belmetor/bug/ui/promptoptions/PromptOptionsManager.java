/*
 * Builds the choices for the invocation dialog and opens BelmetorDialogActivity on the main
 * thread. show asks InvocationManager for the plugin prompt options and converts them into
 * PromptOption trees. It also resolves a localized dialog header. openDialog skips that work and
 * shows a title and options the caller supplies. Conversion is recursive: toInvocationOption maps
 * one plugin option, then converts its sub-options, and links each child back to the option built
 * for it.
 */
package ai.belmetor.bug.ui.promptoptions;

import ai.belmetor.bug.invocation.InvocationManager;
import ai.belmetor.bug.invocation.invocationdialog.ChatsOption;
import ai.belmetor.bug.invocation.invocationdialog.BelmetorDialogActivity;
import ai.belmetor.bug.invocation.invocationdialog.PromptOption;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.R;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.plugin.PluginPromptOption;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.PlaceHolderUtils;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class PromptOptionsManager {
    private static PromptOptionsManager instance;

    /**
     * Synchronized, so concurrent first calls still end up sharing one instance.
     */
    public synchronized static PromptOptionsManager getInstance() {
        if (instance == null) {
            instance = new PromptOptionsManager();
        }
        return instance;
    }

    public void show(final Activity activity, final Uri iconUri) {

        // The title and the options are gathered on the calling thread; only the activity start is
        // posted to the main thread, inside the lambda.
        final String dialogTitle = getDialogHeader(activity);
        final ArrayList<PromptOption> options = getInvocationOptions();

        PoolProvider.postMainThreadTask(() -> showDialog(activity, dialogTitle, iconUri, options));
    }

    private static void showDialog(Activity activity, String dialogTitle, Uri iconUri, ArrayList<PromptOption> options) {
        BelmetorDialogActivity.start(activity, dialogTitle, iconUri, options, false);
    }

    public void openDialog(final Activity activity, final Uri iconUri, final String dialogTitle, final ArrayList<PromptOption> options) {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                BelmetorDialogActivity.start(activity, dialogTitle, iconUri, options, false);
            }
        });
    }

    private ArrayList<PromptOption> getInvocationOptions() {
        ArrayList<PluginPromptOption> mappedOptions = InvocationManager.getInstance().getPromptOptions();
        return convertOptions(mappedOptions);
    }

    private String getDialogHeader(final Context context) {
        // Looks up the localized invocation-dialog title string for the locale InstabugCore
        // reports, and hands it to PlaceHolderUtils together with the INVOCATION_HEADER key.
        return PlaceHolderUtils.getPlaceHolder(
                BelmetorCustomTextPlaceHolder.Key.INVOCATION_HEADER,
                LocaleUtils.getLocaleStringResource(
                        InstabugCore.getLocale(context),
                        R.string.instabug_str_invocation_dialog_title,
                        context
                )
        );
    }

    private ArrayList<PromptOption> convertOptions(ArrayList<PluginPromptOption> mappedPluginsOptions) {
        final ArrayList<PromptOption> invocationOptions = new ArrayList<>();

        int optionsIndex = 0;

        // A null list counts as empty and yields an empty result. Top-level options get a null
        // parent. Unlike sub-options, null elements are not skipped here, so every element must be
        // non-null.
        int optionsCount = mappedPluginsOptions != null ? mappedPluginsOptions.size() : 0;
        while (optionsIndex < optionsCount) {
            invocationOptions.add(toInvocationOption(mappedPluginsOptions.get(optionsIndex), null));
            optionsIndex++;
        }
        // end of plugins options loop

        return invocationOptions;
    }

    public PromptOption toInvocationOption(PluginPromptOption option, PromptOption parent) {
        PromptOption promptOption;
        // an order of -1 marks the chats option
        if (option.getOrder() == -1) {
            promptOption = new ChatsOption();
            promptOption.setLevel(-1);
        } else {
            promptOption = new PromptOption();
            promptOption.setLevel(option.getOrder());
        }
        // Fields are mapped across, not by name: icon goes into index, the screenshot requirement
        // goes into selected, and the plugin identifier goes into order.
        promptOption.setIndex(option.getIcon());
        promptOption.setTitle(option.getTitle());
        promptOption.setSubtitle(option.getDescription());
        promptOption.setCount(option.getNotificationCount());
        promptOption.setSelected(option.isInitialScreenshotRequired());
        promptOption.setParent(parent);
        // Children are converted only after this option's own fields are set, and each child
        // receives it as parent. The recursion stops at options whose sub-option list is null or
        // empty.
        promptOption.setChildren(convertSubOptions(option.getSubOptions(), promptOption));
        promptOption.setOrder(option.getPromptOptionIdentifier());
        return promptOption;
    }

    private ArrayList<PromptOption> convertSubOptions(ArrayList<PluginPromptOption> subOptions, PromptOption parentOption) {
        final ArrayList<PromptOption> invocationSubOptions = new ArrayList<>();

        int subOptionsCount = subOptions != null ? subOptions.size() : 0;

        int subOptionsIndex = 0;
        while (subOptionsIndex < subOptionsCount) {
            // Null sub-options are dropped, so the children list can be shorter than the plugin's
            // sub-option list.
            if (subOptions.get(subOptionsIndex) != null) {
                invocationSubOptions.add(toInvocationOption((subOptions.get(subOptionsIndex)), parentOption));
            }
            subOptionsIndex++;
        }

        return invocationSubOptions;
    }

}
