// Stand-in for Zendesk's article screen (com.zendesk:guide).
package zendesk.support.guide;

import android.app.Activity;

public class ViewArticleActivity extends Activity {
    public static ArticleConfiguration.Builder builder() {
        return new ArticleConfiguration.Builder(null);
    }

    public static ArticleConfiguration.Builder builder(long articleId) {
        return new ArticleConfiguration.Builder(articleId);
    }
}
