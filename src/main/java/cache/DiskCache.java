/*
 * Disk cache for channel logos: one file per URL, named from a SHA-256 hash of the URL and ending
 * in ".logo", written to a ".tmp" file first and then renamed into place. An image older than
 * MAX_AGE_MS reads as missing, and once the folder holds more than MAX_FILES images the oldest are
 * dropped. Left-over ".tmp" files are removed on each write.
 */
package cache;

import app.live.FileModifiedFunction;
import app.live.FileSuffixFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public final class DiskCache {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. read() expires a file
     * only when its age is strictly greater than this, so a file aged exactly this long still
     * reads.
     */
    public static final long MAX_AGE_MS = 7L * 24L * 60L * 60L * 1000L;
    public static final int MAX_FILES = 500;

    public final File dir;

    public DiskCache(File dir) {
        this.dir = dir;
    }

    /**
     * Copies in 8 KB chunks until read gives -1. It leaves the stream open, so the caller must
     * close it, as read() does with try-with-resources.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * The 32-byte digest becomes 64 lowercase hex characters, because %02x prints a negative byte
     * as unsigned (-1 gives "ff"). A given URL always maps to the same name, so read and write
     * find the same file.
     */
    public final File fileFor(String url) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.append(".logo").toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when there is no entry. Age is measured against the caller's now, not the
     * system clock, and an expired file is deleted before null is returned.
     */
    public final synchronized byte[] read(String url, long now) throws IOException {
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        if (now - file.lastModified() > MAX_AGE_MS) {
            file.delete();
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readFully(in);
        }
    }

    public final synchronized void write(String url, byte[] data, long now) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // This sweep runs before the new temp file is created, so the file this call is about to
        // write is never deleted by it.
        for (File stale : list(0)) {
            stale.delete();
        }
        File file = fileFor(url);
        File temp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        // Stamping the caller's time means read() and the trim below both work from the times
        // callers pass in. This is what lets a test use fixed times.
        temp.setLastModified(now);
        // If the rename fails, the temp file is removed so it does not linger, and the caller gets
        // an IOException.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot store " + file);
        }
        File[] images = list(1);
        // Example: with 501 images, they are sorted ascending by FileModifiedFunction's key and
        // only the first one (501 − 500) is deleted.
        if (images.length > MAX_FILES) {
            Arrays.sort(images, Comparator.comparingLong(new FileModifiedFunction()));
            for (int i = 0; i < images.length - MAX_FILES; i++) {
                images[i].delete();
            }
        }
    }

    private File[] list(int type) {
        // listFiles returns null when the folder is missing or cannot be read. Returning an empty
        // array instead keeps the callers' loops working.
        File[] files = dir.listFiles(new FileSuffixFilter(type));
        return files == null ? new File[0] : files;
    }
}
