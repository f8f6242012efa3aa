/*
 * Hosts the feature-request screens in one fragment container, starting with FeaturesMainFragment.
 * Its fragments call back into it to show or dismiss a progress dialog, refresh details and finish
 * a submission. On create it applies locale, theme and full-screen mode, then sets the plugin's
 * state to 1. On destroy it sets the state to 0 and posts a ForegroundAvailable event. Back
 * presses go first to the container's fragment when that fragment implements BackPressHandler.
 */
package ai.belmetor.featuresrequest.ui;

import ai.belmetor.coreui.dialog.IBGProgressDialog;
import ai.belmetor.coreui.utils.UiUtils;
import ai.belmetor.featuresrequest.FeaturesRequestPlugin;
import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.ui.custom.ThanksActivity;
import ai.belmetor.featuresrequest.ui.featuredetails.FeatureDetailsFragment;
import ai.belmetor.featuresrequest.ui.featuresmain.FeaturesMainFragment;
import ai.belmetor.featuresrequest.utils.ThemeUtils;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.util.LocaleUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class FeaturesRequestActivity extends AppCompatActivity implements _InstabugActivity {
    IBGProgressDialog progressDialog;

    /**
     * Does nothing when getXPlugin returns null, so the state and event are only touched when the
     * plugin is present.
     */
    void updateForegroundState(boolean state) {
        FeaturesRequestPlugin featuresRequestPlugin = InstabugCore.getXPlugin(FeaturesRequestPlugin.class);

        if (featuresRequestPlugin != null) {
            if (state)
                featuresRequestPlugin.setState(1);
            else {
                featuresRequestPlugin.setState(0);
                IBGCoreEventPublisher.post(IBGSdkCoreEvent.ForegroundAvailable.INSTANCE);
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void refreshFeatureDetails() {
        // Only the first FeatureDetailsFragment found is refreshed.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeatureDetailsFragment) {
                ((FeatureDetailsFragment) fragment).refreshDetails();
                break;
            }
        }
    }

    public void showProgressDialog() {
        // Each call replaces the stored reference with a new dialog, so dismissProgressDialog only
        // closes the most recent one.
        progressDialog = new IBGProgressDialog.Builder()
                .setMessage(getString(R.string.feature_requests_new_adding_your_suggestion))
                .setProgressColor(InstabugCore.getPrimaryColor())
                .build(this);
        progressDialog.show();
    }

    public void onSubmissionSucceeded() {
        // popBackStack is queued rather than run at once, so the fragment list scanned below may
        // still hold the fragment being popped.
        getSupportFragmentManager().popBackStack();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeaturesMainFragment) {
                ((FeaturesMainFragment) fragment).refreshFeatures();
                break;
            }
        }
        startActivity(new Intent(this, ThanksActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The fragment currently in the container gets the first chance; returning true from
        // handleBackPress stops the activity from closing it.
        Fragment backPressHandler = getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        if (backPressHandler instanceof BackPressHandler && ((BackPressHandler) backPressHandler).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and theme are set before super.onCreate and setContentView so the inflated views
        // pick them up.
        LocaleUtils.setLocale(this, InstabugCore.getLocale(this));
        if (Belmetor.getTheme() != null) {
            setTheme(ThemeUtils.resolveTheme(Belmetor.getTheme()));
        }

        super.onCreate(savedInstanceState);

        if (InstabugCore.isFullScreen()) UiUtils.showInFullscreen(getWindow());

        setContentView(R.layout.instabug_activity);

        // After a recreation the fragment manager restores its fragments itself, so the main
        // fragment is only added on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.instabug_fragment_container, new FeaturesMainFragment())
                    .commit();
        }
        updateForegroundState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateForegroundState(false);
    }

    @Override
    public void onStop() {
        // Restores the app's own locale when the screen leaves view, undoing the override applied
        // in onCreate.
        LocaleUtils.setAppLocale(this);
        super.onStop();
    }
}
