/*
 * A mutable bean for one prompt entry from a plugin. Until it is set, each field keeps Java's
 * default of 0, false or null, and subOptions nests entries of the same type to form a tree of
 * options.
 */
package ai.belmetor.library.core.plugin;

import java.util.ArrayList;

/**
 * An option a plugin adds to the SDK's prompt, with its sub-options.
 */
public class PluginPromptOption {

    /**
     * Values are stored exactly as given, and nothing here checks ranges or whether order or
     * promptOptionIdentifier repeat across options.
     */
    private int order;
    private int icon;
    private String title;
    private String description;
    private int notificationCount;
    private boolean initialScreenshotRequired;
    private int promptOptionIdentifier;
    /**
     * Null until set, so readers must check for null before iterating over it.
     */
    private ArrayList<PluginPromptOption> subOptions;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public boolean isInitialScreenshotRequired() {
        return initialScreenshotRequired;
    }

    public void setInitialScreenshotRequired(boolean initialScreenshotRequired) {
        this.initialScreenshotRequired = initialScreenshotRequired;
    }

    public int getPromptOptionIdentifier() {
        return promptOptionIdentifier;
    }

    public void setPromptOptionIdentifier(int promptOptionIdentifier) {
        this.promptOptionIdentifier = promptOptionIdentifier;
    }

    /**
     * Returns the held list itself rather than a copy, so changes made through it show up in this
     * option.
     */
    public ArrayList<PluginPromptOption> getSubOptions() {
        return subOptions;
    }

    public void setSubOptions(ArrayList<PluginPromptOption> subOptions) {
        this.subOptions = subOptions;
    }
}
