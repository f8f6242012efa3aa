// Stand-in for how Zendesk's guide screens are started (com.zendesk:guide): an intent carrying the configurations.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Arrays;
import zendesk.configurations.Configuration;

final class GuideScreens {
    /** The intent extra holding the screen's configurations, the given ones first and the screen's own last. */
    static final String EXTRA_CONFIGURATIONS = "ZENDESK_CONFIGURATION";

    private GuideScreens() {
    }

    static void show(Context context, Class<?> screen, Configuration own, Configuration... configurations) {
        ArrayList<Configuration> all = new ArrayList<>(Arrays.asList(configurations));
        all.add(own);
        Intent intent = new Intent(context, screen).putExtra(EXTRA_CONFIGURATIONS, all);
        context.startActivity(intent);
    }
}
