/*
 * File filter that accepts a file only when its bare name, not its path, fully matches the
 * pattern; null files are rejected.
 */
package app.events2;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class PatternFileFilter implements FileFilter {
    public final Pattern pattern;

    public PatternFileFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        return file != null && this.pattern.matcher(file.getName()).matches();
    }
}
