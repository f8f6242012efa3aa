package ai.belmetor.library.util;

import ai.belmetor.library.core.InstabugCore;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Shows the SDK's texts in the SDK's locale, which may differ from the app's.
 */
public class LocaleUtils {

    /**
     * The string resource as the given locale has it.
     */
    public static String getLocaleStringResource(Locale locale, int resourceId, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resourceId);
    }

    /**
     * Switches the context's resources to the locale.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Switches the context's resources back to the device's locale.
     */
    public static void setAppLocale(Context context) {
        setLocale(context, Resources.getSystem().getConfiguration().getLocales().get(0));
    }

    /**
     * Whether the SDK's locale for this context is written right to left.
     */
    public static boolean isRTL(Context context) {
        return isRTL(InstabugCore.getLocale(context));
    }

    public static boolean isRTL(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The tag of the SDK's locale among the languages the SDK supports, e.g. "pt-BR", or "default".
     */
    public static String getCurrentLocaleResolved(Context context) {
        return new LocaleResolver(context).getLocaleString();
    }
}
