package app.ads;

import android.text.TextUtils;

import java.util.List;

public class MediaSelectionHelper {
    /**
     * Selects the most appropriate media file using the given {@link MediaFileSelector} instance.
     * If no such file is found then the result will be {@code false}
     *
     * @return true only if there are both video impressions and media files and a suitable media file exists for the given selector
     */
    public static boolean selectMediaFile(VastAd ad, MediaFileSelector mediaFileSelector) {
        // An ad with no impressions or no media files is rejected before any selector runs.
        boolean hasImpressionsAndMedia = hasImpressionsAndMedia(ad);
        if (!hasImpressionsAndMedia) {
            return false;
        }

        boolean foundFile = false;
        MediaFile mediaFileCandidate;
        // A null selector always yields false.
        if (mediaFileSelector != null) {
            // BestMediaFileChooser removes and reorders entries in the list it is given.
            mediaFileCandidate = mediaFileSelector.choose(ad.getMediaFiles());
            if (mediaFileCandidate != null) {
                String URL = mediaFileCandidate.getValue();
                // Only a non-empty URL is stored as the picked media file.
                if (!TextUtils.isEmpty(URL)) {
                    ad.setPickedMediaFileURL(URL);
                    foundFile = true;
                }
            }
        }

        return foundFile;
    }

    /**
     * Null and empty lists both count as missing.
     */
    private static boolean hasImpressionsAndMedia(VastAd ad) {
        boolean hasImpressions = true;
        List<String> impressions = ad.getImpressions();
        if (null == impressions || impressions.size() == 0) {
            hasImpressions = false;
        }

        boolean hasMedia = true;
        List<MediaFile> mediaFiles = ad.getMediaFiles();
        if (null == mediaFiles || mediaFiles.size() == 0) {
            hasMedia = false;
        }

        return hasMedia && hasImpressions;
    }
}
