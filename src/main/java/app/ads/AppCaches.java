/*
 * Holds one process-wide set of caches, created on the first getInstance call. The three
 * file-cache getters all return the same FileNames, rooted at a media folder in the app's cache
 * directory. The bitmap and avatar caches are separate LRU caches sized by entry count.
 */
package app.ads;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.galvidex.common.app.PingerApplication;

import java.io.File;

import core.ImageLoader;

/**
 * The app's shared caches: downloaded files, decoded bitmaps and avatars, and the image loader
 * and file downloader that fill them.
 */
public class AppCaches {
    private static AppCaches instance;

    private final FileNames fileNames;
    /**
     * LruCache's default sizing counts entries, so this cache holds up to 32 bitmaps whatever
     * their byte size; the avatar cache holds up to 64.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(32);
    private final LruCache<String, Bitmap> avatarCache = new LruCache<String, Bitmap>(64);
    private final ImageLoader imageLoader = new ImageLoader();
    private final FileDownloader downloader = new FileDownloader();

    private AppCaches() {
        // Reads the application's cache directory on first use, so the application instance must
        // already be set by then.
        fileNames = new FileNames(new File(PingerApplication.getInstance().getCacheDir(), "media"));
    }

    public static synchronized AppCaches getInstance() {
        if (instance == null) {
            instance = new AppCaches();
        }
        return instance;
    }

    public FileNames getFileNames() {
        return fileNames;
    }

    /**
     * getFileNames, getFileCache and getImageCache return the one FileNames, so files cached
     * through any of them share a folder.
     */
    public FileNames getFileCache() {
        return fileNames;
    }

    public FileNames getImageCache() {
        return fileNames;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public LruCache<String, Bitmap> getAvatarCache() {
        return avatarCache;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }
}
