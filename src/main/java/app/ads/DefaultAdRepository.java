package app.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored ads kept under a label (an AdSpec name).
 */
public abstract class DefaultAdRepository<T extends Validatable<T> & Labeled> extends SqlRepository<T> {

    public List<T> loadAds(AdSpec spec) {
        List<T> ads = new ArrayList<T>();
        for (T ad : getTable().findAll()) {
            if (spec.getName().equals(ad.getLabel())) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Unless append is set, the stored rows of the same ads are replaced rather than doubled.
     */
    public void saveAds(List<T> ads, boolean append) {
        if (!append) {
            for (T ad : ads) {
                getTable().delete(ad);
            }
        }
        getTable().insertAll(ads);
    }
}
