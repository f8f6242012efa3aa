/*
 * Writes a string as UTF-8 to a file, making missing parent directories first and replacing any
 * earlier content, then returns the file's uri; the Context argument is not read.
 */
package ai.belmetor.library.internal.storage.operation;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a report state (its JSON) to a file, replacing what the file held; gives the file's uri.
 */
public class WriteStateToFileDiskOperation implements DiskOperation<Uri, Context> {
    private final File file;
    private final String state;

    public WriteStateToFileDiskOperation(File file, String state) {
        this.file = file;
        this.state = state;
    }

    @Override
    public Uri execute(Context context) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // false opens the file for overwrite, so a shorter state leaves no tail of the previous
        // one; the stream closes even when write throws.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(state.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }
}
