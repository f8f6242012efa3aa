package ai.belmetor.coreui.base;

import ai.belmetor.library._InstabugActivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's own screens: sets the layout the subclass names, then lets it bind its views.
 * Subclasses set the presenter before calling super.onCreate when initViews needs it.
 */
public abstract class BaseFragmentActivity<P> extends AppCompatActivity implements _InstabugActivity {

    protected P presenter;

    protected abstract int getLayout();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initViews();
    }

    public void finishActivity() {
        finish();
    }
}
