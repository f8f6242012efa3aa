package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.internal.dataretention.core.DataCategory;

import java.io.File;
import java.util.List;

/**
 * A retention rule over files: the files of its category that are to be removed.
 */
public interface FilesRetention {
    DataCategory getCategory();

    List<File> getFiles();
}
