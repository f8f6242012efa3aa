// Stand-in for Zendesk's article screen configuration and its builder (com.zendesk:guide).
package zendesk.support.guide;

import android.content.Context;
import zendesk.configurations.Configuration;

public class ArticleConfiguration implements Configuration {
    private final Long articleId;
    private final boolean contactUsButtonVisible;

    ArticleConfiguration(Long articleId, boolean contactUsButtonVisible) {
        this.articleId = articleId;
        this.contactUsButtonVisible = contactUsButtonVisible;
    }

    /** The article to show; null for the shared configuration of articles opened from the help center. */
    public Long getArticleId() {
        return articleId;
    }

    public boolean isContactUsButtonVisible() {
        return contactUsButtonVisible;
    }

    public static class Builder {
        private final Long articleId;
        private boolean contactUsButtonVisible = true;

        Builder(Long articleId) {
            this.articleId = articleId;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Configuration config() {
            return new ArticleConfiguration(articleId, contactUsButtonVisible);
        }

        public void show(Context context, Configuration... configurations) {
            GuideScreens.show(context, ViewArticleActivity.class, config(), configurations);
        }
    }
}
