package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.URLUtil;

import com.galvidex.common.app.PingerApplication;

import java.io.File;

/**
 * Helpers for the media of messages: where a picture's file is, whether it is remote, and the
 * size limits of pictures in the conversation.
 */
public final class AddressNormalizer {
    /**
     * A picture in the conversation takes at most these parts of the screen's width and height.
     */
    public static final float MAX_WIDTH_PERCENTAGE = 0.6f;
    public static final float MAX_HEIGHT_PERCENTAGE = 0.4f;

    private AddressNormalizer() {
    }

    public static boolean isRemoteUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * The file behind a media URL: the path of a file URL, or the cached copy of a remote one.
     */
    public static String getLocalFilePath(String url) {
        if (url != null && url.startsWith("file")) {
            return Uri.decode(url.replace("file://", ""));
        }
        return AppCaches.getInstance().getImageCache().getCachedFile(url);
    }

    /**
     * Where SaveImageTask puts a message's picture in the pictures folder: under the file's own
     * name for a file URL, else under the message's server id.
     */
    public static File getMediaFile(Activity activity, String url, String serverId) {
        String name = url != null && url.startsWith("file") ? new File(getLocalFilePath(url)).getName() : serverId;
        return new File(PhoneUtils.getPicturesDirectory(), name);
    }

    public static String getSupportPhone() {
        return PingerApplication.getInstance().getString(R.string.support_phone);
    }

    public static Dialog createLoadingDialog(Activity activity) {
        return PhoneUtils.createProgressDialog(activity, activity.getString(R.string.loading), true);
    }
}
