package ai.belmetor.library.logging;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.datahub.Log2;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's logs, kept in memory (the newest 1000) and attached to reports as a JSON array of
 * {log_message, log_message_level, log_message_date}; once the SDK is built each also goes to the
 * data hub, which gives the reports' states their logs.
 */
public final class BelmetorLog {
    private static final int MAX_LOGS = 1000;
    private static final Deque<JSONObject> logs = new ArrayDeque<>();

    private BelmetorLog() {
    }

    public static void v(String message) {
        add("v", message);
    }

    public static void d(String message) {
        add("d", message);
    }

    public static void i(String message) {
        add("i", message);
    }

    public static void w(String message) {
        add("w", message);
    }

    public static void e(String message) {
        add("e", message);
    }

    private static void add(String level, String message) {
        try {
            JSONObject log = new JSONObject()
                    .put("log_message", message)
                    .put("log_message_level", level)
                    .put("log_message_date", System.currentTimeMillis());
            synchronized (logs) {
                logs.addLast(log);
                while (logs.size() > MAX_LOGS) {
                    logs.removeFirst();
                }
            }
            if (Belmetor.isBuilt()) {
                CoreServiceLocator.getIbgLogsDistributor().invoke((Log2) () -> log);
            }
        } catch (JSONException ignored) {
            // A message JSON can't hold is not kept.
        }
    }

    /**
     * The kept logs, oldest first, as a JSON array string.
     */
    public static String getLogs() {
        synchronized (logs) {
            return new JSONArray(logs).toString();
        }
    }
}
