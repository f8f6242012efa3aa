package ai.belmetor.library.model;

import java.io.File;

/**
 * A remote asset and the local file it is downloaded into.
 */
public class AssetEntity {
    private final String url;
    private final File file;

    public AssetEntity(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
