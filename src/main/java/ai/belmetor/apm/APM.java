package ai.belmetor.apm;

import ai.belmetor.apm.customspans.model.ApmCustomSpan;
import ai.belmetor.apm.customspans.model.CustomSpan;
import ai.belmetor.apm.di.ServiceLocator;
import ai.belmetor.apm.model.TimedValue;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import kotlin.Triple;

/**
 * The app's entry to APM: switching it, custom spans, custom UI traces, app flows and the end of
 * the app launch. Every call goes to one {@link ApmFacade}, built on first use.
 */
public final class APM {

    private static volatile ApmFacade facade;

    private APM() {
    }

    private static ApmFacade facade() {
        if (facade == null) {
            synchronized (APM.class) {
                if (facade == null) {
                    facade = new ApmFacade(ServiceLocator.getInternalLogger());
                }
            }
        }
        return facade;
    }

    public static void setEnabled(boolean enabled) {
        facade().setApmEnabled(enabled);
    }

    /** Starts a custom span now; it is recorded when its {@link CustomSpan#end()} is called. */
    @NonNull
    public static CustomSpan startCustomSpan(@NonNull String name) {
        return new ApmCustomSpan(facade(), name);
    }

    /** Records a custom span that already took place. */
    public static void addCompletedCustomSpan(@NonNull String name, @NonNull Date startDate, @NonNull Date endDate) {
        facade().reportCustomSpan(name, startDate, endDate);
    }

    /** Call on the main thread. */
    public static void startUITrace(@NonNull String name) {
        facade().startCustomUiTrace(name, Looper.myLooper());
    }

    /** Call on the main thread. */
    public static void endUITrace() {
        facade().endCustomUiTrace(Looper.myLooper());
    }

    public static void startFlow(@NonNull String name) {
        facade().addAppFlowEvent(new TimedValue(name));
    }

    /** A null value removes the attribute. */
    public static void setFlowAttribute(@NonNull String name, @NonNull String key, @Nullable String value) {
        facade().removeAppFlowEvent(new TimedValue(new Triple<>(name, key, value)));
    }

    public static void endFlow(@NonNull String name) {
        facade().endAppFlowEvent(new TimedValue(name));
    }

    public static void endAppLaunch() {
        facade().endAppLaunch();
    }
}
