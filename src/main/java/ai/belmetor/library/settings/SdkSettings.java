package ai.belmetor.library.settings;

import ai.belmetor.library.Feature;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.OnSdkDismissCallback;
import ai.belmetor.library.OnSdkInvokedCallback;
import ai.belmetor.library.ReproConfigurations;
import ai.belmetor.library.internal.storage.AttachmentsUtility;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.invocation.OnInvokeCallback;
import ai.belmetor.library.invocation.util.BelmetorVideoRecordingButtonPosition;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.ui.onboarding.WelcomeMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Singleton for globally accessible user settings.
 */
public class SdkSettings {
    /**
     * Always 30000 ms, set once in the constructor. It is separate from the settable timeout,
     * which starts at 0.
     */
    public int getFixedTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /*
     * @param locale the locale to use
     */

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    private boolean debugMode;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * The fallback locale in which strings will default to in case the device's locale is not supported.
     */
    private Locale fallbackLocale;

    public Locale getFallbackLocale() {
        return fallbackLocale;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public Feature.State getFeatureState() {
        return featureState;
    }

    public BelmetorCustomTextPlaceHolder getCustomTextPlaceHolder() {
        return customTextPlaceHolder;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    /**
     * Returns the live map, not a copy, ordered oldest attachment first.
     */
    public LinkedHashMap getAttachments() {
        return attachments;
    }

    void setOverlayVisible(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setScreenshotEnabled(boolean screenshotEnabled) {
        this.screenshotEnabled = screenshotEnabled;
    }

    public Bitmap getHeaderBitmap() {
        return headerBitmap;
    }

    /**
     * The maximum number of times to retry before we give up.
     */
    int maxRetries;

    /**
     * Starts at 2 from the constructor until setMaxRetries is called.
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    private OnInvokeCallback invokeCallback;

    public OnInvokeCallback getInvokeCallback() {
        return invokeCallback;
    }

    @Nullable
    private Report.OnReportCreatedListener reportCreatedListener;

    @Nullable
    Report.OnReportCreatedListener getReportCreatedListener() {
        return reportCreatedListener;
    }


    public void setInvokeCallback(OnInvokeCallback invokeCallback) {
        this.invokeCallback = invokeCallback;
    }

    public void clearAttachments() {
        if (attachments != null)
            attachments.clear();

    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public void setFeatureEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setGlobalHook(boolean globalHook) {
        this.globalHook = globalHook;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public float getZoom() {
        return zoom;
    }

    void setBootstrapped(boolean bootstrapped) {
        this.bootstrapped = bootstrapped;
    }

    public BelmetorTheme getTheme() {
        return theme;
    }

    public String getUserData() {
        return userData;
    }

    public BelmetorInvocationEvent[] getInvocationEvents() {
        // When unset, a new one-element SHAKE array is built on every call, so callers may change
        // it freely.
        return invocationEvents != null ? invocationEvents : new BelmetorInvocationEvent[]{BelmetorInvocationEvent.SHAKE};
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setFrameEnabled(boolean frameEnabled) {
        this.frameEnabled = frameEnabled;
    }

    public void setSdkEnabled(boolean sdkEnabled) {
        this.sdkEnabled = sdkEnabled;
    }

    private boolean enabled = true;

    private OnSdkInvokedCallback invokedCallback;
    private boolean bootstrapped;

    public void setInvokedCallback(OnSdkInvokedCallback invokedCallback) {
        this.invokedCallback = invokedCallback;
    }

    /**
     * Starts at -2, the same value resetLastStatus restores.
     */
    private int lastStatus = -2;

    public void clearInvocationEvents() {
        // Back to null, so getInvocationEvents reports the SHAKE default again.
        invocationEvents = null;
    }

    public void setOverrideLocale(boolean overrideLocale) {
        this.overrideLocale = overrideLocale;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setMaxFrames(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    public void setDefaultVisible(boolean defaultVisible) {
        this.defaultVisible = defaultVisible;
    }

    /*
     * @result   Locale used for text localization if not null
     */
    public Locale getLocale(Context context) {
        // A locale from setLocale wins over the device's. With a null context the JVM default
        // locale is used.
        if (locale != null) {
            return locale;
        }
        if (context != null) {
            // First locale of the context's current configuration.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    public void setWelcomeEnabled(boolean welcomeEnabled) {
        this.welcomeEnabled = welcomeEnabled;
    }

    public void removeViews(View... views) {
        // A null varargs array is treated as empty, so nothing is removed.
        this.hiddenViews.removeAll(Arrays.asList(views != null ? views : new View[0]));
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setFallbackLocale(Locale fallbackLocale) {
        this.fallbackLocale = fallbackLocale;
    }

    public void setHeaderBitmap(Bitmap headerBitmap) {
        this.headerBitmap = headerBitmap;
    }

    public void setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
    }

    public void addAttachment(Uri uri, String mimeType) {
        if (attachments != null) {
            // A file failing the size check is dropped before any eviction, leaving stored
            // attachments untouched.
            if(!AttachmentsUtility.validateFileSize(uri, 5)){
                return ;
            }
            // removing the first added file in case the limit is reached
            if (attachments.size() == 3 && !attachments.containsKey(uri)) {
                // The map keeps insertion order, so the first key is the oldest. With a, b, c
                // stored, adding d drops a.
                Uri lastKey = (Uri) attachments.keySet().iterator().next();
                attachments.remove(lastKey);
            }
            attachments.put(uri, mimeType);
        }
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void addTags(String... tags) {
        // Does nothing if either is null; tags is null only when a caller passes null explicitly.
        if (this.tags == null || tags == null)
            return;
        for (String tag : tags) {
            // Skips null entries and the literal string "null"; duplicates are kept.
            if (tag != null && !tag.equals("null"))
                this.tags.add(tag);
        }
    }


    /**
     * The setting that the variable is exist in report sending intent or not.
     */
    private boolean reportEnabled = false;

    /**
     * The setting that the variable is exist in enable chat feature or not.
     */
    private boolean chatEnabled = false;


    /**
     * The boolean value that checks if the sdk opened over a view which acts as an overlay window. (Dialog as an example)
     */
    private boolean overlayVisible = false;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setCustomTextPlaceHolder(BelmetorCustomTextPlaceHolder customTextPlaceHolder) {
        this.customTextPlaceHolder = customTextPlaceHolder;
    }

    public void setDismissCallback(OnSdkDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    void setReportCreatedListener(@Nullable Report.OnReportCreatedListener reportCreatedListener) {
        this.reportCreatedListener = reportCreatedListener;
    }


    public void setFeatureState(Feature.State featureState) {
        this.featureState = featureState;
    }

    public void addViews(View... views) {
        // A null varargs array is treated as empty, so nothing is added.
        this.hiddenViews.addAll(Arrays.asList(views != null ? views : new View[0]));
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * maximum number of times the report attempts to be sent.
     */
    private int maxAttempts = 2;

    public void setColorTheme(BelmetorColorTheme colorTheme) {
        this.colorTheme = colorTheme;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public void setReproConfigurations(ReproConfigurations reproConfigurations) {
        this.reproConfigurations = reproConfigurations;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }


    public void setButtonPosition(BelmetorVideoRecordingButtonPosition buttonPosition) {
        this.buttonPosition = buttonPosition;
    }

    public void setInvocationEvents(BelmetorInvocationEvent... invocationEvents) {
        // Stores the given array itself. Called with no arguments it stores an empty array, which
        // getInvocationEvents returns as is; only null brings back the SHAKE default.
        this.invocationEvents = invocationEvents;
    }

    public void setTheme(BelmetorTheme theme) {
        this.theme = theme;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * The primary color of the sdk ui kit. It is the default color theme.
     */
    private int primaryColor = 0xff3ba1fd;

    /**
     * sdkEnabled is volatile, so a write on one thread is seen by later reads on others. The other
     * flags here have no such guarantee.
     */
    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public void clearViews() {
        hiddenViews.clear();
    }

    public void resetLastStatus() {
        this.lastStatus = -2;
    }

    public void resetTags() {
        // Swaps in a new list, so lists returned earlier by getTags keep the old tags.
        this.tags = new ArrayList<>();
    }

    /**
     * The secondary color of the sdk ui kit. It is the default color theme.
     */
    private int secondaryColor = 0xffc5c6c7;

    private boolean globalHook = false;

    private int cacheSize;

    private float zoom = 1f;

    @Nullable
    private String userData;
    @Nullable
    private BelmetorTheme theme;
    /**
     * volatile so the unsynchronized first check in getInstance sees a fully built object.
     */
    private static volatile SdkSettings instance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static SdkSettings getInstance() {
        if (instance == null) {
            synchronized (SdkSettings.class) {
                if (instance == null) {
                    instance = new SdkSettings();
                }
            }
        }
        return instance;
    }

    @Nullable
    private BelmetorCustomTextPlaceHolder customTextPlaceHolder;

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public boolean isFrameEnabled() {
        return frameEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public OnSdkDismissCallback getDismissCallback() {
        return dismissCallback;
    }

    public OnSdkInvokedCallback getInvokedCallback() {
        return invokedCallback;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    @NonNull
    private Feature.State featureState = Feature.State.DISABLED;
    @Nullable
    private BelmetorVideoRecordingButtonPosition buttonPosition;
    @NonNull
    private ArrayList<String> tags;

    public int getPrimaryColor() {
        // A theme color of 0 counts as unset and falls back to primaryColor.
        if (theme != null && theme.getPrimaryColor() != 0) {
            return theme.getPrimaryColor();
        } else {
            return primaryColor;
        }
    }

    /**
     * The color of the sdk ui kit. It is the default color theme.
     */
    private BelmetorColorTheme colorTheme = BelmetorColorTheme.BelmetorColorThemeLight;

    @Nullable
    private Bitmap headerBitmap;

    public int getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * The fixed timeout value that never can be changed.
     */
    private final int DEFAULT_TIMEOUT;

    @Nullable
    private Bitmap logo;

    private boolean welcomeEnabled = false;

    /**
     * time out in millisecond for the report to be send.
     */
    private long timeout;

    /**
     * Returns the live set. Entries can vanish once a view is no longer referenced elsewhere.
     */
    public Collection getViews() {
        return hiddenViews;
    }


    /**
     * The list of hidden views that excluded from screenshot of the report.
     */
    private final Collection hiddenViews;
    /**
     * The listener for the dismiss of the sdk dialog.
     */
    @Nullable
    private OnSdkDismissCallback dismissCallback;
    /**
     * The boolean to identify the current state of the sdk (if it is enabled or not).
     * True, if it is enabled.
     * False, if it is disabled.
     */
    private volatile boolean sdkEnabled = true;
    /**
     * The boolean that determining if the activity dismissible or not.
     * True, if it is dismissible.
     * False, if it is not dismissible.
     */
    private boolean dismissible = false;
    private boolean tracked = true;
    /**
     * The boolean value that checks if the sdk shown by default or not, by default its true
     */
    private boolean defaultVisible = true;

    /**
     * The boolean value that checks if the current screen contain the screenshot view or not.
     */
    private boolean screenshotEnabled = false;


    /**
     * The max number of the frames per stage or screen.
     */
    private int maxFrames;
    @Nullable
    private String userAgent;
    /**
     * The list of the attachments.
     */
    private final LinkedHashMap attachments;

    private boolean trackingEnabled = false;

    /**
     * The boolean value that checks if the touch event interactions are enabled or not.
     */
    private boolean tapEnabled;
    /**
     * The boolean value that checks if the pinch event interactions are enabled or not.
     */
    private boolean pinEnabled;
    /**
     * The boolean value that checks if the drop shadow in the sdk view is enabled or not.
     */
    private boolean shadowEnabled = false;
    /**
     * The boolean value that checks if the outer frame in the sdk view is enabled or not.
     */
    private boolean frameEnabled = true;
    /**
     * The boolean value that checks if the build in error logger state is enabled or not.
     */
    private boolean loggingEnabled = false;


    @Nullable
    private ReproConfigurations reproConfigurations;

    public ReproConfigurations getReproConfigurations() {
        return reproConfigurations;
    }

    @Nullable private Locale locale;

    /**
     * The list of the events (e.g. Shake , Three Fingers Swipe, and Screenshot ) that can be used to pop the chat or bug report activity.
     */
    private BelmetorInvocationEvent[] invocationEvents;

    private boolean overrideLocale = false;

    public int getLastStatus() {
        return lastStatus;
    }

    /**
     * The welcome message state.
     */
    @NonNull
    private WelcomeMessage.State welcomeState = WelcomeMessage.State.LIVE;


    /**
     * private constructor
     */
    private SdkSettings() {
        // Runs after the field initializers, so values set in both places end with these.
        // tapEnabled, pinEnabled, maxFrames, maxRetries, cacheSize, buttonPosition, tags and
        // attachments get their starting values only here.
        DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30); // 30 secs in milliseconds
        enabled = true;
        lastStatus = -2;
        dismissible = false;
        trackingEnabled = false;
        overlayVisible = false;
        welcomeEnabled = false;
        tracked = true;
        screenshotEnabled = false;
        reportEnabled = false;
        chatEnabled = false;
        featureState = Feature.State.DISABLED;
        // A set view of a WeakHashMap: a hidden view drops out once nothing else holds it.
        hiddenViews = Collections.newSetFromMap(new WeakHashMap<>());
        sdkEnabled = true;
        defaultVisible = true;
        userData = null;
        theme = null;
        maxAttempts = 2;
        debugMode = false;
        maxRetries = 2;
        loggingEnabled = false;
        globalHook = false;
        overrideLocale = false;
        zoom = 1f;
        tapEnabled = true;
        pinEnabled = true;
        shadowEnabled = false;
        frameEnabled = true;
        userAgent = null;
        maxFrames = 500;
        cacheSize = -1;
        buttonPosition = BelmetorVideoRecordingButtonPosition.BOTTOM_RIGHT;
        invocationEvents = null;
        tags = new ArrayList<>();
        // Initial capacity only; addAttachment is what keeps the count at three.
        attachments = new LinkedHashMap<>(3);

    }

    /**
     * Takes the same lock as getInstance. The next getInstance builds a fresh object with
     * constructor defaults, while holders of the old reference keep using it.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public int getMaxFrames() {
        return maxFrames;
    }

    /**
     * Stays 0 until setTimeout is called, since the constructor never sets it.
     */
    public long getTimeout() {
        return timeout;
    }

    public boolean isPinEnabled() {
        return pinEnabled;
    }

    public boolean isTapEnabled() {
        return tapEnabled;
    }

    /**
     * Returns the live list; changes made by callers go straight into these settings.
     */
    public ArrayList getTags() {
        return tags;
    }


    public BelmetorColorTheme getColorTheme() {
        return colorTheme;
    }

    public boolean isWelcomeEnabled() {
        return welcomeEnabled;
    }

    public BelmetorVideoRecordingButtonPosition getButtonPosition() {
        return buttonPosition;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isOverrideLocale() {
        return overrideLocale;
    }


    public boolean isFeatureEnabled() {
        return enabled;
    }

    public boolean isDefaultVisible() {
        return defaultVisible;
    }

    public boolean isGlobalHook() {
        return globalHook;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    boolean isBootstrapped() {
        return bootstrapped;
    }

    boolean isOverlayVisible() {
        return overlayVisible;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isScreenshotEnabled() {
        return screenshotEnabled;
    }
}
