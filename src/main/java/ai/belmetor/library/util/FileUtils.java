package ai.belmetor.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers.
 */
public class FileUtils {

    public static void sortByLastModifiedAsc(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
    }

    /**
     * The size in bytes of a file, or of all the files under a directory.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the directory with everything under it.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return false;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }

    /**
     * Copies the file into the destination directory under its own name, then deletes the original.
     *
     * @return the path of the copy, or null when there was nothing to copy or the copy failed.
     */
    public static String copyAndDeleteOriginalFile(Context context, String originalPath, String destinationDirectory) {
        if (originalPath == null) {
            return null;
        }
        File original = new File(originalPath);
        if (!original.exists()) {
            return null;
        }
        File copy = new File(destinationDirectory, original.getName());
        try (InputStream in = new FileInputStream(original); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while copying file " + originalPath, e);
            return null;
        }
        original.delete();
        return copy.getPath();
    }
}
