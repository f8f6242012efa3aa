package ai.belmetor.library.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * A file that goes with a report: a screenshot, a recording, a file the host app attached.
 */
public class Attachment implements Serializable {

    /**
     * What the file is.
     */
    public enum Type {
        MAIN_SCREENSHOT,
        VIEW_HIERARCHY,
        AUTO_SCREEN_RECORDING_VIDEO,
        VISUAL_USER_STEPS,
        ATTACHMENT_FILE,
    }

    @Nullable
    private String name;
    @Nullable
    private String localPath;
    @Nullable
    private Type type;

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(@Nullable String localPath) {
        this.localPath = localPath;
    }

    @Nullable
    public Type getType() {
        return type;
    }

    public void setType(@Nullable Type type) {
        this.type = type;
    }
}
