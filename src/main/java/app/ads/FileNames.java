package app.ads;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Files kept on disk for URLs (downloaded media, voicemails): each URL has one file in the
 * cache folder, named by the URL's MD5.
 */
public class FileNames {
    private final File dir;

    public FileNames(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * The last path segment of a path.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file for the URL, whether or not it has been written yet.
     */
    public File getFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return url != null && getFile(url).exists();
    }

    public boolean contains(String url) {
        return isCached(url);
    }

    public String getCachedPath(String url) {
        return getFile(url).getAbsolutePath();
    }

    /**
     * The cached file's path, or null when the URL has none.
     */
    public String getCachedFile(String url) {
        return isCached(url) ? getCachedPath(url) : null;
    }
}
