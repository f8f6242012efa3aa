/*
 * The fragment lifecycle drives the flow. onCreateView reads the theme and inflates rootView, and
 * onViewCreated then passes the view to initViews, so subclasses bind views only after inflation.
 * findViewById and the string helpers rely on rootView and the SDK locale set up by that flow.
 */
package ai.belmetor.library.core.ui;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.settings.SdkSettings;
import ai.belmetor.library.util.LocaleUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's own fragment screens: inflates the subclass's layout as rootView with the
 * host's current theme, then lets the subclass bind its views once the view exists. Texts come in
 * the SDK's locale.
 */
public abstract class InstabugBaseFragment<P> extends Fragment {

    /**
     * Never assigned here; subclasses supply it.
     */
    protected P presenter;
    @Nullable
    protected BelmetorTheme theme;
    protected View rootView;

    @LayoutRes
    protected abstract int getLayout();

    protected abstract void initViews(View rootView, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read again on each onCreateView, so a recreated view picks up the theme current at that
        // time.
        theme = SdkSettings.getInstance().getTheme();
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself, and true would make it add the view a second time.
        rootView = inflater.inflate(getLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        // Returns null before onCreateView or when the id is absent. Because the cast is
        // unchecked, a wrong T fails only where the caller uses the result.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public String getLocalizedString(@StringRes int resourceId) {
        return LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(getContext()), resourceId, getContext());
    }

    public String getLocalizedString(@StringRes int resourceId, Object... formatArgs) {
        // Formats with the same SDK locale, so a resource such as "%d items" given 3 yields "3
        // items" with that locale's digits.
        return String.format(InstabugCore.getLocale(getContext()), getLocalizedString(resourceId), formatArgs);
    }

    public void finishActivity() {
        // getActivity returns null once the fragment is detached, so this check skips finishing
        // instead of throwing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
