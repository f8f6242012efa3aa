// Stand-in for androidx.fragment's FragmentActivity (AAR only): owns the activity's FragmentManager, takes its
// fragments through the activity's lifecycle, marks its state saved, gives its fragments the options menu and pops
// the fragment back stack on back press before finishing.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
    private final FragmentManager supportFragmentManager = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return supportFragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state goes only to the superclass; unlike androidx, this stub restores no
        // fragments from it.
        supportFragmentManager.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        supportFragmentManager.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        supportFragmentManager.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        supportFragmentManager.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        supportFragmentManager.dispatchState(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        supportFragmentManager.dispatchState(Fragment.INITIALIZING);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This only sets a flag and writes nothing to outState, unlike androidx, which saves the
        // fragments' state into the bundle.
        supportFragmentManager.saveState();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= supportFragmentManager.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public void onBackPressed() {
        if (!supportFragmentManager.popBackStackImmediate()) super.onBackPressed();
    }
}
