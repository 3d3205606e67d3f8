package app.ads;

import java.util.List;

/**
 * Provides a strategy for choosing a media file from a list of candidates.
 */
public interface MediaFileSelector {
    /**
     * Selects the best video depending on different criteria.
     *
     * @return The selected video or null if no video is suitable.
     */
    MediaFile choose(List<MediaFile> mediaFiles);
}
