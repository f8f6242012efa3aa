package ai.belmetor.bug.invocation.invocationdialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * PromptOptions, denotes the options which displayed when choosing from the option dialog.
 */
public class PromptOption implements Serializable {
    private int count;
    private int index;
    private int order;
    private boolean selected;
    private int level;
    private String subtitle;
    private String title;
    /**
     * Null for a leaf. PromptOptionsStore.resolveOptionsPath returns null when a path reaches a
     * null children list.
     */
    private ArrayList<PromptOption> children;
    private PromptOption parent;

    /**
     * Sets the subtitle.
     *
     * @param subtitle the subtitle {@link PromptOption}.
     */
    public void setSubtitle(String subtitle) {
        this.title = subtitle;
    }

    /**
     * @param title the option to title {@link PromptOption}.
     */
    public void setTitle(String title) {
        this.subtitle = title;
    }

    /**
     * @param level the option to level {@link PromptOption}.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @param index the option to index {@link PromptOption}.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return prompt option's count.
     */
    public int getCount() {
        return count;
    }

    /**
     * @return prompt option's subtitle.
     */
    public String getSubtitle() {
        return title;
    }

    /**
     * @return prompt option's order.
     */
    public int getOrder() {
        return order;
    }

    /**
     * @return prompt option's level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param count the option to count {@link PromptOption}.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setChildren(ArrayList<PromptOption> children) {
        this.children = children;
    }

    /**
     * A null parent is ignored, so this setter can't clear an existing parent.
     */
    public void setParent(PromptOption parent) {
        if (parent != null) {
            this.parent = parent;
        }
    }

    public PromptOption getParent() {
        return parent;
    }

    /**
     * Two options are equal whenever their order matches, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PromptOption) {
            PromptOption option = (PromptOption) obj;
            return option.order == order;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * @return option index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return option children.
     */
    public ArrayList<PromptOption> getChildren() {
        return children;
    }

    /**
     * @return option title.
     */
    public String getTitle() {
        return subtitle;
    }

    @Override
    public int hashCode() {
        // Starts at 13 and folds in each field with factor 31, wrapping on int overflow. Null
        // strings are skipped. For example, order 1 with every other field zero or null gives
        // 13*31^5 + 1 = 372178964.
        int hash = 13;
        hash = hash * 31 + count;
        hash = hash * 31 + index;
        hash = hash * 31 + (selected ? 1 : 0);
        hash = hash * 31 + level;
        hash = hash * 31 + order;
        if (subtitle != null) {
            hash = hash * 31 + subtitle.hashCode();
        }
        if (title != null) {
            hash = hash * 31 + title.hashCode();
        }
        return hash;
    }

    /**
     * @return if the prompt option is selected or not.
     */
    public boolean isSelected() {
        return selected;
    }
}
