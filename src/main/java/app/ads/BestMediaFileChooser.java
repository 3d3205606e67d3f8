/*
 * Picks one video rendition from a list for a target size, which is either the screen's pixel size
 * or a size given to the constructor. choose first removes unusable candidates from the list in
 * place. It then sorts the rest by how far their pixel area is from the target area and returns
 * the nearest one whose MIME type matches mimeTypePattern. It returns null for a null list, for a
 * list emptied by filtering, or when no remaining type matches.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Media file chooser trying to select a MediaFile with appropriate size and type.
 */
public class BestMediaFileChooser implements MediaFileSelector {

    private int targetWidth;
    private int targetHeight;
    /**
     * Target width times height, recomputed whenever the target size is set; the sort compares
     * candidate areas against it.
     */
    private int targetArea;
    private Context context;

    /**
     * The pattern must match the whole type string, and the (?i) flag makes only the format name
     * after it case-insensitive, so video/MP4 passes but VIDEO/mp4 does not.
     */
    String mimeTypePattern = "video/.*(?i)(mp4|3gpp|mp2t|webm|matroska)";

    public BestMediaFileChooser(Context context) {
        this.context = context;
        readScreenSize();
    }

    /**
     * Constructor that allows us to specify custom size attributes instead of the screen size.
     */
    public BestMediaFileChooser(int customWidth, int customHeight) {
        setTargetSize(customWidth, customHeight);
    }

    /**
     * Selects the best MediaFile considering different criteria.
     */
    @Override
    public MediaFile choose(List<MediaFile> candidates) {
        if (null == candidates) {
            return null;
        }
        // Filtering removes entries from the caller's list itself, so the caller sees the
        // shortened list afterwards.
        int totalCandidates = filterCandidates(candidates);
        if (totalCandidates == 0) {
            return null;
        }
        // Sorting comes after filtering because the comparator reads width and height without null
        // checks, and the filter has already removed entries without them.
        Collections.sort(candidates, new ResolutionComparator());

        //the final step is to pick the closest candidate with a supported video type
        MediaFile preferred = pickFirstMatchingMimeType(candidates);

        return preferred;
    }

    private int filterCandidates(List<MediaFile> candidates) {
        Iterator<MediaFile> iter = candidates.iterator();
        MediaFile mediaFile;
        while (iter.hasNext()) {
            mediaFile = iter.next();
            //ignore if the type is empty
            if (TextUtils.isEmpty(mediaFile.getType())) {
                iter.remove();
                continue;
            }

            //filter out candidates without a size or clearly bigger than the target (20% margin)
            BigInteger mediaHeight = mediaFile.getHeight();
            if (null == mediaHeight) {
                iter.remove();
                continue;
            }

            int mHeight = mediaHeight.intValue();
            // Heights at or above 1.2 times the target are dropped: with a target height of 1000,
            // a height of 1199 stays and 1200 is removed.
            if (mHeight <= 0 || mHeight >= targetHeight * 1.2) {
                iter.remove();
                continue;
            }

            BigInteger mediaWidth = mediaFile.getWidth();
            if (null == mediaWidth) {
                iter.remove();
                continue;
            }
            int mWidth = mediaWidth.intValue();
            if (mWidth <= 0 || mWidth >= targetWidth * 1.2) {
                iter.remove();
                continue;
            }

            //the URL must exist
            if (TextUtils.isEmpty(mediaFile.getValue())) {
                iter.remove();
                continue;
            }
        }
        return candidates.size();
    }


    private void readScreenSize() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        targetWidth = dm.widthPixels;
        targetHeight = dm.heightPixels;
        targetArea = targetWidth * targetHeight;
    }

    private void setTargetSize(int w, int h) {
        targetWidth = w;
        targetHeight = h;
        targetArea = targetWidth * targetHeight;
    }

    //match the type with a regular expression, e.g. video/mp4
    private boolean matchesMimeType(MediaFile mediaFile) {
        return mediaFile.getType().matches(mimeTypePattern);
    }

    private MediaFile pickFirstMatchingMimeType(List<MediaFile> mediaFiles) {
        for (MediaFile mediaFile : mediaFiles) {
            if (matchesMimeType(mediaFile)) {
                return mediaFile;
            }
        }
        return null;
    }

    class ResolutionComparator implements Comparator {
        @Override
        public int compare(Object one, Object another) {
            return compareByAreaDistance((MediaFile) one, (MediaFile) another);
        }

        public int compareByAreaDistance(MediaFile one, MediaFile another) {
            int area1 = one.getWidth().intValue() * one.getHeight().intValue();
            int area2 = another.getWidth().intValue() * another.getHeight().intValue();

            // Example with a 1280x720 target (area 921600): a 1280x720 file has distance 0 and
            // sorts before a 640x360 file, whose area is 230400 and distance 691200.
            int distanceTo1 = Math.abs(area1 - targetArea);
            int distanceTo2 = Math.abs(area2 - targetArea);

            if (distanceTo1 < distanceTo2) {
                return -1;
            } else if (distanceTo1 > distanceTo2) {
                return 1;
            }
            return 0;
        }
    }
}
