/*
 * Collects a report's snapshot of device, app, user and log facts into an ordered key-value map,
 * plus separate console-log, user-step and repro-configuration fields, and turns them into report
 * items or a JSON string and back. The nested Builder fills a state in layers: buildEarlyState
 * puts process-wide facts, buildSimplifiedState adds time, launch, session and device stats, and
 * build adds user data, experiments and logs cut to a percentage. Setters go through one private
 * set that drops a key on null, so a missing value never reaches the output. toJson and fromJson
 * use the same keys, so a state written out reads back into the same fields.
 */
package ai.belmetor.library.model;

import ai.belmetor.library.AppLaunchIDProvider;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator;
import ai.belmetor.library.featuresflags.mappers.BelmetorFeaturesFlagsMappersKt;
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag;
import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.sessionprofiler.DeviceStatsCollector;
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator;
import ai.belmetor.library.sessionprofiler.model.timeline.BatteryStateEntry;
import ai.belmetor.library.sessionprofiler.model.timeline.ConnectivityStateEntry;
import ai.belmetor.library.sessionprofiler.model.timeline.MemoryUsage;
import ai.belmetor.library.sessionprofiler.model.timeline.OrientationModeEntry;
import ai.belmetor.library.settings.SettingsPreferences;
import ai.belmetor.library.user.UserDataProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.InstabugDateFormatter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a report carries about the device, the app, the user and the logs at the time it is taken.
 * Its items are written to the report under their keys (see {@link #getStateItems()}).
 */
public class State implements Cacheable {

    /**
     * These names are the JSON keys toJson writes and fromJson reads, so a renamed key no longer
     * matches what an already written state holds.
     */
    static final String KEY_SDK_VERSION = "sdk_version";
    static final String KEY_APP_VERSION = "app_version";
    static final String KEY_APP_PACKAGE_NAME = "app_package_name";
    static final String KEY_OS = "os";
    static final String KEY_DEVICE = "device";
    static final String KEY_LOCALE = "locale";
    static final String KEY_SCREEN_SIZE = "screen_size";
    static final String KEY_DENSITY = "density";
    static final String KEY_ORIENTATION = "orientation";
    static final String KEY_BATTERY_LEVEL = "battery_level";
    static final String KEY_BATTERY_STATE = "battery_state";
    static final String KEY_CONNECTIVITY = "connectivity";
    static final String KEY_CARRIER = "carrier";
    static final String KEY_MEMORY_USED = "memory_used";
    static final String KEY_MEMORY_TOTAL = "memory_total";
    static final String KEY_STORAGE_USED = "storage_used";
    static final String KEY_REPORTED_AT = "reported_at";
    static final String KEY_APP_STATUS = "app_status";
    static final String KEY_CURRENT_VIEW = "current_view";
    static final String KEY_EMAIL = "email";
    static final String KEY_NAME = "name";
    static final String KEY_PUSH_TOKEN = "push_token";
    static final String KEY_TAGS = "tags";
    static final String KEY_USER_ATTRIBUTES = "user_attributes";
    static final String KEY_USER_DATA = "user_data";
    static final String KEY_CONSOLE_LOG = "console_log";
    static final String KEY_INSTABUG_LOG = "instabug_log";
    static final String KEY_USER_STEPS = "user_steps";
    static final String KEY_USER_EVENTS = "user_events";
    static final String KEY_NETWORK_LOGS = "network_log";
    static final String KEY_SESSIONS_PROFILER = "sessions_profiler";
    static final String KEY_EXPERIMENTS = "experiments";
    static final String KEY_VISUAL_USER_STEPS = "visual_user_steps";
    static final String KEY_SCREENSHOT_ANALYTICS = "screenshot_analytics";
    static final String KEY_APP_TOKEN = "app_token";
    static final String KEY_APP_LAUNCH_ID = "app_launch_id";
    static final String KEY_SESSION_ID = "session_id";
    static final String KEY_BUILD_PERCENTAGE = "build_percentage";
    static final String KEY_REPRO_CONFIGS = "repro_configs";
    static final String KEY_SCREENSHOTS_ELIGIBLE = "screenshots_eligible";

    /**
     * The two values setAppStatusToForeground and setAppStatusToBackground store under app_status.
     */
    private static final String APP_STATUS_FOREGROUND = "foreground";
    private static final String APP_STATUS_BACKGROUND = "background";

    /**
     * The items in the order they are written; null values are left out.
     */
    private final Map<String, Object> items = new LinkedHashMap<>();
    /**
     * Kept outside items; getStateItems always writes it under console_log, as an empty array when
     * there are no logs.
     */
    private ArrayList<ConsoleLog> consoleLog = new ArrayList<>();
    /**
     * Written under user_steps like consoleLog; never null, as setUserSteps replaces null with an
     * empty list.
     */
    private ArrayList<UserStep> userSteps = new ArrayList<>();
    /**
     * Issue type to value; written under repro_configs only when non-null, with the integer keys
     * turned into strings.
     */
    @Nullable
    private HashMap<Integer, Integer> reproConfigurationsMap;
    /**
     * Not part of items, so toJson never writes it.
     */
    @Nullable
    private transient Uri uri;

    /**
     * The state held by the SDK now, with its logs.
     */
    public static State getState(Context context) {
        // Runs every Builder stage with logs and experiments on and a percentage of 1, so nothing
        // is cut.
        return new Builder(context).build(true, true, 1f);
    }

    /**
     * Only the facts that stay the same while the app's process lives (device, OS, app), for a
     * report about an earlier run.
     */
    public static State getNonChangingState(Context context) {
        // Has no time, session, stats, user data or logs, and the screenshots_eligible key is
        // missing, so isEligibleForScreenshots returns false for it.
        return new Builder(context).buildEarlyState();
    }

    /**
     * All items with a value, each under its key, as the report's request body takes them.
     */
    public List<StateItem<?>> getStateItems() {
        // Items come out in the map's insertion order, then console_log and user_steps, then
        // repro_configs last; a key set again keeps its first position, while removing it with
        // null and setting it again moves it to the end.
        ArrayList<StateItem<?>> stateItems = new ArrayList<>();
        for (Map.Entry<String, Object> item : items.entrySet()) {
            stateItems.add(new StateItem<>(item.getKey(), item.getValue()));
        }
        // Written even when empty, as [] arrays, so a reader always finds both keys.
        stateItems.add(new StateItem<>(KEY_CONSOLE_LOG, consoleLogToJson()));
        stateItems.add(new StateItem<>(KEY_USER_STEPS, userStepsToJson()));
        if (reproConfigurationsMap != null) {
            JSONObject configs = new JSONObject();
            for (Map.Entry<Integer, Integer> config : reproConfigurationsMap.entrySet()) {
                try {
                    // Integer keys become strings, since JSON object keys are strings: a map {2=1}
                    // is written as {"2":1}.
                    configs.put(String.valueOf(config.getKey()), config.getValue());
                } catch (JSONException e) {
                    // A failed entry is logged and skipped; the others are still written.
                    BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't write a repro configuration", e);
                }
            }
            stateItems.add(new StateItem<>(KEY_REPRO_CONFIGS, configs));
        }
        return stateItems;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // getStateItems holds only non-null values, so each put adds a key; a JSONException
            // ends the loop, and the keys put so far are kept.
            for (StateItem<?> item : getStateItems()) {
                json.put(item.getKey(), item.getValue());
            }
        } catch (JSONException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't write the state as JSON", e);
        }
        return json.toString();
    }

    /**
     * Reads back what {@link #toJson()} wrote; keys it doesn't hold keep their values.
     */
    @Override
    public void fromJson(String json) throws JSONException {
        // The parse happens first, so a string that is not a JSON object changes nothing.
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values keep the types the JSON parser gives them (String, Integer, Boolean,
            // JSONArray and so on), so getString later returns their toString.
            Object value = object.get(key);
            if (KEY_CONSOLE_LOG.equals(key)) {
                // The three separately held fields are rebuilt whole from their arrays, replacing
                // what the state held; every other key goes into items.
                consoleLog = ConsoleLog.fromJson((JSONArray) value);
            } else if (KEY_USER_STEPS.equals(key)) {
                userSteps = UserStep.fromJson((JSONArray) value);
            } else if (KEY_REPRO_CONFIGS.equals(key)) {
                JSONObject configs = (JSONObject) value;
                reproConfigurationsMap = new HashMap<>();
                for (Iterator<String> types = configs.keys(); types.hasNext(); ) {
                    String type = types.next();
                    // Each key was written by getStateItems as String.valueOf of an Integer, so
                    // Integer.valueOf turns "2" back into 2.
                    reproConfigurationsMap.put(Integer.valueOf(type), configs.getInt(type));
                }
            } else {
                items.put(key, value);
            }
        }
    }

    /**
     * Single entry point for every item: a null value removes the key, so items never holds null
     * and a setter can clear a value, e.g. setUserEmail(null) drops email from the output.
     */
    private State set(String key, @Nullable Object value) {
        if (value == null) {
            items.remove(key);
        } else {
            items.put(key, value);
        }
        return this;
    }

    @Nullable
    private String getString(String key) {
        // Whatever type the value has, its toString is returned, so a number item such as density
        // comes back as text.
        Object value = items.get(key);
        return value == null ? null : value.toString();
    }

    private JSONArray consoleLogToJson() {
        JSONArray array = new JSONArray();
        for (ConsoleLog log : consoleLog) {
            array.put(log.toJson());
        }
        return array;
    }

    private JSONArray userStepsToJson() {
        JSONArray array = new JSONArray();
        for (UserStep step : userSteps) {
            array.put(step.toJson());
        }
        return array;
    }

    /**
     * Stored as a boxed Float under build_percentage; build writes the percentage it cut the logs
     * with.
     */
    public State setBuildPercentage(float percentage) {
        return set(KEY_BUILD_PERCENTAGE, percentage);
    }

    public State setUserEmail(@Nullable String email) {
        return set(KEY_EMAIL, email);
    }

    public State setUserName(@Nullable String name) {
        return set(KEY_NAME, name);
    }

    public State setPushToken(@Nullable String pushToken) {
        return set(KEY_PUSH_TOKEN, pushToken);
    }

    /**
     * The single string setTags stored; build fills it from InstabugCore.getTagsAsString.
     */
    @Nullable
    public String getTags() {
        return getString(KEY_TAGS);
    }

    public State setTags(@Nullable String tags) {
        return set(KEY_TAGS, tags);
    }

    /**
     * The user's attributes as a JSON object string.
     */
    @Nullable
    public String getUserAttributes() {
        return getString(KEY_USER_ATTRIBUTES);
    }

    public State setUserAttributes(@Nullable String userAttributes) {
        return set(KEY_USER_ATTRIBUTES, userAttributes);
    }

    public State setCurrentActivity(@Nullable String currentActivity) {
        return set(KEY_CURRENT_VIEW, currentActivity);
    }

    public State setExperiments(@Nullable JSONArray experiments) {
        return set(KEY_EXPERIMENTS, experiments);
    }

    public ArrayList<ConsoleLog> getConsoleLog() {
        return consoleLog;
    }

    public State setConsoleLog(@Nullable ArrayList<ConsoleLog> consoleLog) {
        // Null becomes an empty list, so consoleLog is never null and appendConsoleLog needs no
        // null check; the given list is kept, not copied, so later changes to it show here.
        this.consoleLog = consoleLog == null ? new ArrayList<>() : consoleLog;
        return this;
    }

    /**
     * The report's console logs go after the state's own.
     */
    public State appendConsoleLog(@Nullable List<ConsoleLog> logs) {
        if (logs != null) {
            // Adds in place to the current list, which may be the one the caller passed to
            // setConsoleLog.
            consoleLog.addAll(logs);
        }
        return this;
    }

    public void clearConsoleLogs() {
        // A new list rather than clear(), so a list handed out by getConsoleLog or passed to
        // setConsoleLog keeps its lines.
        consoleLog = new ArrayList<>();
    }

    public State setUserSteps(@Nullable ArrayList<UserStep> userSteps) {
        this.userSteps = userSteps == null ? new ArrayList<>() : userSteps;
        return this;
    }

    public void clearUserSteps() {
        // A fresh list, leaving any list given to setUserSteps untouched.
        userSteps = new ArrayList<>();
    }

    @Nullable
    public String getUserData() {
        return getString(KEY_USER_DATA);
    }

    public State setUserData(@Nullable String userData) {
        return set(KEY_USER_DATA, userData);
    }

    @Nullable
    public String getUserEvents() {
        return getString(KEY_USER_EVENTS);
    }

    public State setUserEvents(@Nullable String userEvents) {
        return set(KEY_USER_EVENTS, userEvents);
    }

    /**
     * Checks that the user events are a JSON array and keeps them as one; a state without user
     * events gets an empty array.
     */
    public void updateUserEvents() throws JSONException {
        String userEvents = getUserEvents();
        // Re-parses, so a value that is not a JSON array throws here and the stored events stay as
        // they were; "[]" for null means the key is present after this call.
        setUserEvents(userEvents == null ? "[]" : new JSONArray(userEvents).toString());
    }

    /**
     * The session profiler's timeline as a JSON object string.
     */
    public State setSessionProfilerTimeline(@Nullable String timeline) {
        return set(KEY_SESSIONS_PROFILER, timeline);
    }

    public State setInstabugLog(@Nullable String instabugLog) {
        return set(KEY_INSTABUG_LOG, instabugLog);
    }

    public State setNetworkLogs(@Nullable String networkLogs) {
        return set(KEY_NETWORK_LOGS, networkLogs);
    }

    @Nullable
    public String getVisualUserSteps() {
        return getString(KEY_VISUAL_USER_STEPS);
    }

    public void setVisualUserSteps(@Nullable String visualUserSteps) {
        set(KEY_VISUAL_USER_STEPS, visualUserSteps);
    }

    /**
     * Checks that the visual user steps are a JSON array; ones that are not are dropped.
     */
    public void updateVisualUserSteps() {
        String steps = getVisualUserSteps();
        // No steps means nothing to check; the key stays absent.
        if (steps == null) return;
        try {
            // Parsing and writing back normalises the text, e.g. "[ 1, 2 ]" is stored as "[1,2]".
            setVisualUserSteps(new JSONArray(steps).toString());
        } catch (JSONException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Dropping visual user steps that are not a JSON array", e);
            setVisualUserSteps(null);
        }
    }

    public void setScreenShotAnalytics(@Nullable String screenShotAnalytics) {
        set(KEY_SCREENSHOT_ANALYTICS, screenShotAnalytics);
    }

    @Nullable
    public String getAppToken() {
        return getString(KEY_APP_TOKEN);
    }

    public State setAppToken(@Nullable String appToken) {
        return set(KEY_APP_TOKEN, appToken);
    }

    @Nullable
    public String getAppLaunchId() {
        return getString(KEY_APP_LAUNCH_ID);
    }

    /**
     * Takes the id of the session running now; between sessions the state keeps its id.
     */
    public void updateSessionIdFromLatestSession() {
        Session session = InstabugCore.getRunningSession();
        if (session != null) {
            set(KEY_SESSION_ID, session.getId());
        }
    }

    /**
     * Repro configuration value by issue type.
     */
    @Nullable
    public HashMap<Integer, Integer> getReproConfigurationsMap() {
        // Returned as held, not copied; changes made through it show in getStateItems.
        return reproConfigurationsMap;
    }

    public void setReproConfigurationsMap(@Nullable HashMap<Integer, Integer> reproConfigurationsMap) {
        this.reproConfigurationsMap = reproConfigurationsMap;
    }

    /**
     * Whether the state was taken while the SDK ran, so that screenshots of its launch can exist.
     */
    public boolean isEligibleForScreenshots() {
        // True only when the item holds Boolean.TRUE: buildSimplifiedState sets it,
        // buildEarlyState does not, and a JSON true read back by fromJson still matches.
        return Boolean.TRUE.equals(items.get(KEY_SCREENSHOTS_ELIGIBLE));
    }

    @Nullable
    public String getAppStatus() {
        Object status = items.get(KEY_APP_STATUS);
        return status == null ? null : status.toString();
    }

    public void setAppStatusToForeground() {
        set(KEY_APP_STATUS, APP_STATUS_FOREGROUND);
    }

    public void setAppStatusToBackground() {
        set(KEY_APP_STATUS, APP_STATUS_BACKGROUND);
    }

    public void setUri(@Nullable Uri uri) {
        this.uri = uri;
    }

    /**
     * One item of a state: a key and its value.
     */
    public static class StateItem<V> {
        @Nullable
        private final String key;
        @Nullable
        private final V value;

        public StateItem(@Nullable String key, @Nullable V value) {
            this.key = key;
            this.value = value;
        }

        @Nullable
        public String getKey() {
            return key;
        }

        @Nullable
        public V getValue() {
            return value;
        }

        @Override
        public String toString() {
            // e.g. "key: os, value: OS Level 33".
            return "key: " + key + ", value: " + value;
        }
    }

    /**
     * Takes a state from the device, the app and the SDK's settings.
     */
    public static class Builder {
        protected final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The device's and the app's facts, which hold for the whole process; works before the
         * SDK is built.
         */
        public State buildEarlyState() {
            State state = new State();
            // Manufacturer and model are joined by a space; getAppVersion may give null, in which
            // case set leaves app_version out.
            state.set(KEY_SDK_VERSION, "19.8.0")
                    .set(KEY_OS, "OS Level " + Build.VERSION.SDK_INT)
                    .set(KEY_DEVICE, Build.MANUFACTURER + " " + Build.MODEL)
                    .set(KEY_LOCALE, Locale.getDefault().toString())
                    .set(KEY_APP_PACKAGE_NAME, context.getPackageName())
                    .set(KEY_APP_VERSION, getAppVersion());
            // Pixels of the current display metrics, e.g. width 1080 and height 2400 give
            // "1080x2400"; density is the int dpi.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            state.set(KEY_SCREEN_SIZE, metrics.widthPixels + "x" + metrics.heightPixels)
                    .set(KEY_DENSITY, metrics.densityDpi);
            return state;
        }

        /**
         * The early state plus what changes while the app runs (battery, memory, storage,
         * network, orientation), the time, the launch and the running session; no user data and
         * no logs.
         */
        public State buildSimplifiedState() {
            // Starts from the early state so its keys come first in items' order.
            State state = buildEarlyState();
            state.set(KEY_REPORTED_AT, InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds())
                    .set(KEY_APP_LAUNCH_ID, AppLaunchIDProvider.INSTANCE.getSpanId())
                    .set(KEY_SCREENSHOTS_ELIGIBLE, true);
            // The session id and device stats follow the three keys above; either may add nothing,
            // when no session runs or a stat read fails.
            state.updateSessionIdFromLatestSession();
            addDeviceStats(state);
            return state;
        }

        /**
         * The simplified state with the user's data, and with the logs when stateLogs is set;
         * logs are cut to percentage of their length.
         */
        public State build(boolean stateLogs, boolean experiments, float percentage) {
            State state = buildSimplifiedState();
            // Each chained setter returns the same state; a null from any getter removes that key
            // rather than writing null.
            state.setBuildPercentage(percentage).setUserEmail(getUserEmail()).setUserName(getUserName())
                    .setPushToken(getPushNotificationToken()).setTags(getTags())
                    .setCurrentActivity(getCurrentActivity());
            // Without experiments the experiments key is never set, so the report has none.
            if (experiments) {
                state.setExperiments(getExperiments(percentage));
            }
            if (stateLogs) {
                // Logs are read only when stateLogs is set; otherwise console_log and user_steps
                // are still written, as empty arrays, by getStateItems.
                state.setConsoleLog(getConsoleLog(percentage)).setUserSteps(getUserSteps(percentage))
                        .setUserData(getUserData()).setUserEvents(getUserEvents(percentage))
                        .setSessionProfilerTimeline(getSessionProfilerTimeline(percentage));
            }
            return state;
        }

        private String getAppVersion() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // e.g. versionName 2.1 and versionCode 42 give "2.1 (42)".
                return info.versionName + " (" + info.versionCode + ")";
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't read the app's version", e);
                // null makes set drop app_version rather than failing the whole early state.
                return null;
            }
        }

        private void addDeviceStats(State state) {
            // One try covers all stats: when a read throws, the stats set before it stay and those
            // after it are missing.
            try {
                DeviceStatsCollector collector = new DeviceStatsCollector();
                BatteryStateEntry battery = collector.getBatteryInfo();
                // Level rounded to a whole number; plugged means Charging, anything else
                // Unplugged.
                state.set(KEY_BATTERY_LEVEL, Math.round(battery.getLevel()))
                        .set(KEY_BATTERY_STATE, battery.isPlugged() ? "Charging" : "Unplugged");
                ConnectivityStateEntry network = collector.getNetworkInfo();
                state.set(KEY_CONNECTIVITY, network.getType()).set(KEY_CARRIER, network.getName());
                MemoryUsage memory = collector.getMemoryInfo();
                state.set(KEY_MEMORY_USED, memory.getUsed()).set(KEY_MEMORY_TOTAL, memory.getTotal());
                state.set(KEY_STORAGE_USED, collector.getExternalStorageInfo().getUsed());
                OrientationModeEntry orientation = collector.getDisplayOrientation();
                state.set(KEY_ORIENTATION, orientation.getOrientation());
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't read the device's stats", e);
            }
        }

        @Nullable
        protected String getUserEmail() {
            return UserDataProvider.getUserEmail();
        }

        @Nullable
        protected String getUserName() {
            return UserDataProvider.getUserName();
        }

        @Nullable
        protected String getPushNotificationToken() {
            SettingsPreferences preferences = SettingsPreferences.getInstance();
            // Without settings there is no token, and null keeps push_token out.
            return preferences != null ? preferences.getPushNotificationToken() : null;
        }

        @Nullable
        protected String getTags() {
            return InstabugCore.getTagsAsString();
        }

        @Nullable
        protected String getCurrentActivity() {
            return InstabugCore.getCurrentView();
        }

        /**
         * The host's feature flags as experiments ("key -> value"), percentage of the store limit.
         */
        @Nullable
        protected JSONArray getExperiments(float percentage) {
            List<BelmetorFeatureFlag> flags = FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlags(percentage);
            // null from the manager gives null here, so set leaves experiments out.
            if (flags == null) {
                return null;
            }
            JSONArray featureFlags = new JSONArray();
            for (BelmetorFeatureFlag flag : flags) {
                // Each flag becomes a JSON object first; featuresFlagsAsExperiments then turns
                // that array into the experiments, wrapped in a new JSONArray.
                featureFlags.put(BelmetorFeaturesFlagsMappersKt.asJsonObject(flag));
            }
            return new JSONArray(BelmetorFeaturesFlagsMappersKt.featuresFlagsAsExperiments(featureFlags));
        }

        /**
         * The app's own lines from the device log, the newest ones, percentage of the usual
         * count.
         */
        protected ArrayList<ConsoleLog> getConsoleLog(float percentage) {
            // The count scales with percentage and is rounded: 0.5 gives round(350) = 350 lines,
            // and 0 gives 0, which getConsoleLogs answers with an empty list.
            return ConsoleLog.getConsoleLogs(Math.round(700 * percentage));
        }

        /**
         * The newest user steps the SDK keeps, percentage of them.
         */
        @Nullable
        protected ArrayList<UserStep> getUserSteps(float percentage) {
            List<UserStep> steps = SessionReplayLocator.getSessionTracker().getSteps();
            // Keeps the newest round(size * percentage) steps from the end of the list: 10 steps
            // at 0.25 give round(2.5) = 3, so subList(7, 10); copied into a new list, so the
            // tracker's list is not held.
            return new ArrayList<>(steps.subList(steps.size() - Math.round(steps.size() * percentage), steps.size()));
        }

        @Nullable
        protected String getUserData() {
            return InstabugCore.getUserData();
        }

        @Nullable
        protected String getUserEvents(float percentage) {
            // Returns null, so set leaves user_events out until updateUserEvents puts [] there.
            return null;
        }

        @Nullable
        protected String getSessionProfilerTimeline(float percentage) {
            // Returns null, so sessions_profiler is left out of states this builder makes.
            return null;
        }
    }
}
