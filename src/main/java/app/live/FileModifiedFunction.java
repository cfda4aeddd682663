/*
 * Maps a file to its last-modified time in milliseconds, which is 0 when File.lastModified cannot
 * read it.
 */
package app.live;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedFunction implements ToLongFunction<File> {
    @Override public final long applyAsLong(File file) {
        return file.lastModified();
    }
}
