package ai.belmetor.bug;

import ai.belmetor.bug.model.Bug;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The report in progress and how its screen was dismissed; cleared once the SDK is dismissed.
 */
public class SdkStateManager {

    /**
     * How the reporting screen was left.
     */
    public enum DismissType {
        SUBMIT,
        CANCEL,
        ADD_ATTACHMENT
    }

    private static SdkStateManager instance;

    private Bug bug;
    private BugInfo currentBugInfo;
    private DismissType dismissType;

    /**
     * What the report in progress carries besides its form: the frustrating experience it was
     * raised from, its tags, its first screenshot and the backend's id for that experience.
     */
    public static class BugInfo {
        private long id;
        private String screenshotUrl;
        private String linkedExternalId;
        private final List<String> tags = new CopyOnWriteArrayList<>();

        /** The id of the frustrating experience the report was raised from; 0 when none. */
        public long getId() {
            return id;
        }

        public void setExternalId(long id) {
            this.id = id;
        }

        public String getScreenshotUrl() {
            return screenshotUrl;
        }

        public void setScreenshotUrl(String screenshotUrl) {
            this.screenshotUrl = screenshotUrl;
        }

        public List<String> getTags() {
            return tags;
        }

        public void addTag(String tag) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }

        public String getLinkedExternalId() {
            return linkedExternalId;
        }

        public void linkExternalId(String externalId) {
            linkedExternalId = externalId;
        }
    }

    public static synchronized SdkStateManager getInstance() {
        if (instance == null) {
            instance = new SdkStateManager();
        }
        return instance;
    }

    private SdkStateManager() {
    }

    public synchronized Bug getBug() {
        return bug;
    }

    public synchronized void setBug(Bug bug) {
        this.bug = bug;
        currentBugInfo = bug == null ? null : new BugInfo();
    }

    /**
     * Starts a new bug report from the given screen unless one is already in progress.
     */
    public synchronized void setActivity(Context context) {
        if (bug == null) {
            bug = new Bug(UUID.randomUUID().toString(), "bug");
            currentBugInfo = new BugInfo();
        }
    }

    /**
     * The details of the report in progress; null when none is.
     */
    public synchronized BugInfo getCurrentBugInfo() {
        return bug == null ? null : currentBugInfo;
    }

    public synchronized DismissType getDismissType() {
        return dismissType;
    }

    public synchronized void setDismissType(DismissType dismissType) {
        this.dismissType = dismissType;
    }

    public synchronized void clear() {
        bug = null;
        currentBugInfo = null;
        dismissType = null;
    }
}
