/*
 * Builds Graph API profile picture URLs for a user id. The boolean overload picks either the
 * 100-by-100 minimum or the 1024-by-1024 maximum size and delegates to the sized overload. That
 * overload formats the id into the path and appends height, width and a fixed migration parameter
 * as query parameters.
 */
package com.galvidex.sideline.facebook;

import android.net.Uri;

import com.galvidex.common.net.ApiToken;

@ApiToken(key = "dtxySG6B3BvOcNuK8r2SlTUOiE9vkfROaR")
public class FacebookHelper {

    private static final String HEIGHT_PARAM = "height";
    public static final int MIN_PICTURE_WIDTH = 100;
    public static final int MIN_PICTURE_HEIGHT = 100;
    public static final int MAX_PICTURE_WIDTH = 1024;
    public static final int MAX_PICTURE_HEIGHT = 1024;
    private static final String MIGRATION_PARAM = "migration_overrides";
    private static final String MIGRATION_VALUE = "{october_2012:true}";
    private static final String WIDTH_PARAM = "width";
    private static final String PROFILEPIC_URL_FORMAT = "https://graph.facebook.com/%s/picture";

    /**
     * Passing 0 for a width or height leaves that parameter out of the URL.
     */
    private static final int UNSPECIFIED_DIMENSION = 0;

    public static String getFacebookProfilePicUrl(String facebookId, boolean isSmall) {
        if (isSmall) {
            return getFacebookProfilePicUrl(facebookId, MIN_PICTURE_WIDTH, MIN_PICTURE_HEIGHT);
        }
        return getFacebookProfilePicUrl(facebookId, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
    }

    public static String getFacebookProfilePicUrl(String facebookId, int width, int height) {
        // encodedPath treats the formatted string as already encoded, so the id is inserted
        // without escaping; with no scheme or authority set, the whole address sits in the path.
        Uri.Builder uriBuilder = new Uri.Builder().encodedPath(String.format(PROFILEPIC_URL_FORMAT, facebookId));
        // Height is appended before width, so the small size gives a query starting
        // height=100&width=100.
        if (height != UNSPECIFIED_DIMENSION) {
            uriBuilder.appendQueryParameter(HEIGHT_PARAM, String.valueOf(height));
        }

        if (width != UNSPECIFIED_DIMENSION) {
            uriBuilder.appendQueryParameter(WIDTH_PARAM, String.valueOf(width));
        }

        // Appended on every call, whatever sizes were requested.
        uriBuilder.appendQueryParameter(MIGRATION_PARAM, MIGRATION_VALUE);
        return uriBuilder.toString();

    }
}
