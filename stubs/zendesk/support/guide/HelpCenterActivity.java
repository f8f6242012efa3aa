// Stand-in for Zendesk's help-center screen (com.zendesk:guide).
package zendesk.support.guide;

import android.app.Activity;

public class HelpCenterActivity extends Activity {
    public static HelpCenterConfiguration.Builder builder() {
        return new HelpCenterConfiguration.Builder();
    }
}
