/*
 * Holds one fetched announcement, built from a fetch response by fromJson, and tracks whether it
 * has been displayed and whether its response still waits to be sent. An announcement from
 * fromJson starts with shown false and sync status NOT_AVAILABLE. markAsShown sets the shown flag,
 * stamps the time in seconds and sets the status to READY_TO_SEND, which shouldShow, getShownAt
 * and getSyncStatus then report.
 */
package ai.belmetor.survey.announcements.models;

import ai.belmetor.survey.common.models.SyncStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement ("what's new") with its items. It is shown once; once shown it is ready to send
 * until the server has it.
 */
public class Announcement implements Serializable {

    private long id;
    private String title;
    private int type;
    /**
     * Starts as an empty list, so an entry with no item array still gives a non-null list to
     * iterate.
     */
    private ArrayList<AnnouncementItem> items = new ArrayList<>();
    private PlatformTarget platformTarget;
    private boolean shown;
    private long shownAt;
    /**
     * Stays NOT_AVAILABLE until markAsShown or setSyncStatus changes it.
     */
    private SyncStatus syncStatus = SyncStatus.NOT_AVAILABLE;

    /**
     * The "announcements" array of a fetch response; a response without one gives no announcement.
     */
    public static List<Announcement> fromJson(JSONObject response) throws JSONException {
        List<Announcement> announcements = new ArrayList<>();
        // optJSONArray gives null when the key is absent or is not an array, so the loop is
        // skipped and an empty list comes back.
        JSONArray array = response.optJSONArray("announcements");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Announcement announcement = new Announcement();
                // getLong throws JSONException when an entry has no id, and that fails the whole
                // parse, not just the one entry.
                announcement.id = json.getLong("id");
                announcement.title = json.optString("title", null);
                announcement.type = json.optInt("type");
                // Items are read from the entry's "announcement" array; without one, items keeps
                // the empty list from the field initializer.
                JSONArray items = json.optJSONArray("announcement");
                if (items != null) {
                    announcement.items = AnnouncementItem.fromJsonArray(items);
                }
                announcement.platformTarget = PlatformTarget.fromJson(json.optJSONObject("platform"));
                announcements.add(announcement);
            }
        }
        return announcements;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public ArrayList<AnnouncementItem> getItems() {
        return items;
    }

    public PlatformTarget getPlatformTarget() {
        return platformTarget;
    }

    public long getShownAt() {
        return shownAt;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean shouldShow() {
        return !shown;
    }

    /**
     * Records when it was shown (seconds) and makes it ready to send.
     */
    public void markAsShown() {
        shown = true;
        // Milliseconds are divided down to whole seconds, truncating: 12,345,999 ms becomes
        // 12,345.
        shownAt = System.currentTimeMillis() / 1000;
        syncStatus = SyncStatus.READY_TO_SEND;
    }
}
