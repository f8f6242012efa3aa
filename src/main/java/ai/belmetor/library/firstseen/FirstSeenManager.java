package ai.belmetor.library.firstseen;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;

import org.json.JSONObject;

public class FirstSeenManager {
    private static FirstSeenManager instance;
    /**
     * Set while a request is in flight. It blocks non-qualified fetches until a callback clears
     * it.
     */
    boolean fetching;

    public static synchronized FirstSeenManager getInstance() {
        if (instance == null) {
            instance = new FirstSeenManager();
        }
        return instance;
    }

    /**
     * A null application context skips the request. Any exception is logged and swallowed, never
     * rethrown.
     */
    public void fetchFirstSeen(boolean qualified) {
        try {
            Context appContext = Belmetor.getApplicationContext();
            if (appContext != null)
                requestFirstSeen(appContext, qualified);
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "json exception while fetching first_seen request" + e.getMessage());
        }
    }

    /**
     * Synchronized so the check in shouldFetchFirstSeen and setting fetching happen together for
     * concurrent callers.
     */
    public synchronized void requestFirstSeen(final Context appContext, boolean qualified) {
        // Checking if we should fetch first seen at the moment or not
        if (shouldFetchFirstSeen(appContext, qualified)) {
            // Set as is fetching
            fetching = true;
            // Start fetching the first seen
            FirstSeenRequester.getInstance().requestCurrentAppVersionFirstSeen(appContext, new Request.Callbacks<JSONObject, Throwable>() {
                @Override
                public void onSucceeded(JSONObject response) {
                    if (response != null) {
                        if (response.has("first_seen")) {
                            fetching = false;
                            try {
                                long firstSeen = response.getLong("first_seen");
                                // A value of -1 means no first seen is known. Nothing is stored
                                // then. The app version is cached only after first seen is saved.
                                if (firstSeen != -1L) {
                                    // Setting first seen
                                    SettingsManager.getInstance().setFirstSeen(firstSeen);
                                    // caching the current app version
                                    SettingsManager.getInstance().setLastAppVersion(DeviceStateProvider.getAppVersion(appContext));
                                }
                            } catch (Exception e) {
                                BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while parsing first_seen response");
                            }
                        } else {
                            // already fetching and should fetch first seen is true at this moment
                            fetching = false;
                            BelmetorSDKLogger.v("BELMETOR-Core", "first_seen response doesn't has a key first_seen");
                        }
                    } else {
                        fetching = false;
                        BelmetorSDKLogger.e("BELMETOR-Core", "first_seen response is null");
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    // already fetching and should fetch first seen is true at this moment
                    fetching = false;
                    BelmetorSDKLogger.w("BELMETOR-Core", "Fetching first seen response ");
                }
            });
        }
    }

    /**
     * Order matters. A qualified call wins even while a fetch is in flight. Otherwise fetching is
     * checked before the version comparison.
     */
    public boolean shouldFetchFirstSeen(Context appContext, boolean qualified) {
        if (qualified) {
            // this condition is separated than the fetching, when we check if we should fetch first seen
            // at start of the session, we don't check the fetching as we need to override the previous
            // check before
            return true;
        }
        if (fetching) {
            // to prevent calling the fetchFirstSeen two consecutive times if SDK goes to background/foreground two times
            // we need to prevent that from happening, although it won't break the logic but this is to prevent unnecessary calls
            return false;
        }
        // A matching cached version means first seen is already stored for it. Otherwise the
        // cached version is cleared before returning true, as a side effect of this check.
        if (SettingsManager.getInstance().getLastAppVersion() != null &&
                DeviceStateProvider.getAppVersion(appContext).equals(SettingsManager.getInstance().getLastAppVersion())) {
            return false;
        }
        // We've first_seen associated with each app version, So whenever app_version changes
        // This value should be erased from sharedprefs
        SettingsManager.getInstance().setLastAppVersion(null);
        return true;
    }
}
