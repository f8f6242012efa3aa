package ai.belmetor.featuresrequest.ui.custom;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.utils.ThemeUtils;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library._InstabugActivity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Thanks the user once a suggestion is stored; its button closes it and leaves the feature
 * requests screen beneath it.
 */
public class ThanksActivity extends Activity implements _InstabugActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Belmetor.getTheme() != null) {
            setTheme(ThemeUtils.resolveTheme(Belmetor.getTheme()));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_fr_thanks);
        findViewById(R.id.ib_fr_thanks_close).setOnClickListener(v -> finish());
    }
}
