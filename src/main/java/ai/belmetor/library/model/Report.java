package ai.belmetor.library.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the host app adds to a report while it is being created.
 */
public class Report {

    private String userData;
    private final HashMap<String, String> userAttributes = new HashMap<>();
    private final List<String> tags = new ArrayList<>();
    private final Map<Uri, String> fileAttachments = new LinkedHashMap<>();

    public String getUserData() {
        return userData;
    }

    public HashMap<String, String> getUserAttributes() {
        return userAttributes;
    }

    public List<String> getTags() {
        return tags;
    }

    public Map<Uri, String> getFileAttachments() {
        return fileAttachments;
    }

    /**
     * Told when a report is created, so the host app can add to it.
     */
    public interface OnReportCreatedListener {
        void onReportCreated(Report report);
    }
}
