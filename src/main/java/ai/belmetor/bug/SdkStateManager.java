package ai.belmetor.bug;

import ai.belmetor.bug.model.Bug;

import android.content.Context;

import java.util.UUID;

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
    private DismissType dismissType;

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
    }

    /**
     * Starts a new bug report from the given screen unless one is already in progress.
     */
    public synchronized void setActivity(Context context) {
        if (bug == null) {
            bug = new Bug(UUID.randomUUID().toString(), "bug");
        }
    }

    public synchronized DismissType getDismissType() {
        return dismissType;
    }

    public synchronized void setDismissType(DismissType dismissType) {
        this.dismissType = dismissType;
    }

    public synchronized void clear() {
        bug = null;
        dismissType = null;
    }
}
