package ai.belmetor.survey.announcements.cache;

import ai.belmetor.survey.announcements.models.Announcement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The announcements the SDK knows, by id, in the order they were first saved; saving one again
 * replaces it.
 */
public final class AnnouncementCache {

    private static final Map<Long, Announcement> announcements = new LinkedHashMap<>();

    private AnnouncementCache() {
    }

    public static synchronized List<Announcement> getAll() {
        return new ArrayList<>(announcements.values());
    }

    public static synchronized void save(Announcement announcement) {
        announcements.put(announcement.getId(), announcement);
    }

    public static synchronized void saveAll(List<Announcement> list) {
        for (Announcement announcement : list) {
            save(announcement);
        }
    }
}
