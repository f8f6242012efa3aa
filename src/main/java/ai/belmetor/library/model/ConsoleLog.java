package ai.belmetor.library.model;

import ai.belmetor.library.util.BelmetorSDKLogger;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the app's device log (logcat), or one the host app added to a report.
 */
public class ConsoleLog {

    private static final String DATE_PATTERN = "MM-dd HH:mm:ss.SSS";

    @Nullable
    private final String message;
    @Nullable
    private final String date;
    private final long timeStamp;

    public ConsoleLog(@Nullable String message, @Nullable String date, long timeStamp) {
        this.message = message;
        this.date = date;
        this.timeStamp = timeStamp;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getDate() {
        return date;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * A log date carries no year ("MM-dd HH:mm:ss.SSS"): it is taken in now's year, or in the
     * year before when that would put it after now (a December line read in January). A date that
     * doesn't parse gives now.
     *
     * @param calendar reused for the result, so callers can share one across lines.
     */
    public static long convertConsoleLogMessageDateToTimeStamp(String date, SimpleDateFormat dateFormat,
                                                               Calendar calendar, Calendar now) {
        try {
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            return now.getTimeInMillis();
        }
        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (calendar.after(now)) {
            calendar.add(Calendar.YEAR, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The newest count lines this process wrote to the device log; none where the log can't be
     * read.
     */
    static ArrayList<ConsoleLog> getConsoleLogs(int count) {
        ArrayList<ConsoleLog> logs = new ArrayList<>();
        if (count <= 0) return logs;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            Process process = new ProcessBuilder("logcat", "-d", "-v", "threadtime",
                    "--pid=" + android.os.Process.myPid(), "-t", String.valueOf(count))
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Buffer headers ("--------- beginning of main") and short lines carry no log date.
                    if (line.length() < 18 || line.startsWith("-")) continue;
                    String lineDate = line.substring(0, 18);
                    logs.add(new ConsoleLog(line.substring(18).trim(), lineDate,
                            convertConsoleLogMessageDateToTimeStamp(lineDate, dateFormat, calendar, now)));
                }
            }
        } catch (Exception e) {
            BelmetorSDKLogger.w("BELMETOR-Core", "Couldn't read the device log: " + e.getMessage());
        }
        return logs;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message).put("date", date).put("timestamp", timeStamp);
        } catch (JSONException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't write a console log as JSON", e);
        }
        return json;
    }

    static ArrayList<ConsoleLog> fromJson(JSONArray array) throws JSONException {
        ArrayList<ConsoleLog> logs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            logs.add(new ConsoleLog(json.optString("message", null), json.optString("date", null),
                    json.optLong("timestamp")));
        }
        return logs;
    }
}
