/*
 * Filename filter by suffix: type 0 accepts names ending in ".tmp", and any other type accepts
 * ".logo".
 */
package app.live;

import java.io.File;
import java.io.FilenameFilter;

public final class FileSuffixFilter implements FilenameFilter {

    public final int type;

    public FileSuffixFilter(int type) {
        this.type = type;
    }

    @Override
    public boolean accept(File dir, String name) {
        switch (type) {
            case 0:
                return name.endsWith(".tmp");
            default:
                return name.endsWith(".logo");
        }
    }
}
