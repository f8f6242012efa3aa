// Stand-in for Zendesk's help-center screen configuration and its builder (com.zendesk:guide).
package zendesk.support.guide;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import zendesk.configurations.Configuration;

public class HelpCenterConfiguration implements Configuration {
    private final ArrayList<Long> sectionIds;
    private final ArrayList<Long> categoryIds;
    private final boolean contactUsButtonVisible;
    private final boolean showConversationsMenuButton;

    HelpCenterConfiguration(Builder builder) {
        sectionIds = builder.sectionIds;
        categoryIds = builder.categoryIds;
        contactUsButtonVisible = builder.contactUsButtonVisible;
        showConversationsMenuButton = builder.showConversationsMenuButton;
    }

    public List<Long> getSectionIds() {
        return sectionIds;
    }

    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    public boolean isContactUsButtonVisible() {
        return contactUsButtonVisible;
    }

    public boolean isShowConversationsMenuButton() {
        return showConversationsMenuButton;
    }

    public static class Builder {
        private ArrayList<Long> sectionIds = new ArrayList<>();
        private ArrayList<Long> categoryIds = new ArrayList<>();
        private boolean contactUsButtonVisible = true;
        private boolean showConversationsMenuButton = true;

        public Builder withShowConversationsMenuButton(boolean show) {
            showConversationsMenuButton = show;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Builder withArticlesForSectionIds(List<Long> ids) {
            sectionIds = new ArrayList<>(ids);
            return this;
        }

        public Builder withArticlesForCategoryIds(List<Long> ids) {
            categoryIds = new ArrayList<>(ids);
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            GuideScreens.show(context, HelpCenterActivity.class, new HelpCenterConfiguration(this), configurations);
        }
    }
}
