/*
 * Stores the last chat sync time in the chats' private shared preferences. The preferences are
 * looked up on every call through the application context.
 */
package ai.belmetor.chat.settings;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chats' stored settings; without an application context reads give 0 and writes are dropped.
 */
public final class ChatSettings {

    private static final String LAST_SYNC_TIME = "last_chat_sync_time";

    private ChatSettings() {
    }

    private static SharedPreferences preferences() {
        Context context = Belmetor.getApplicationContext();
        // The preferences are resolved on each call rather than cached, so the calls start working
        // once an application context becomes available.
        return context == null ? null : context.getSharedPreferences("instabug_chat", Context.MODE_PRIVATE);
    }

    public static long getLastSyncTime() {
        SharedPreferences preferences = preferences();
        return preferences == null ? 0 : preferences.getLong(LAST_SYNC_TIME, 0);
    }

    public static void setLastSyncTime(long time) {
        SharedPreferences preferences = preferences();
        // apply() updates the in-memory value at once and writes to disk in the background.
        if (preferences != null) preferences.edit().putLong(LAST_SYNC_TIME, time).apply();
    }
}
