/*
 * Transaction body that calls updateBrand with the backend id, name, picture URL and time stamp of
 * each listed brand. saveBrands fills the list with brands whose lookup found a row, and runs this
 * task before the insert task.
 */
package app.ads;

import app.ads.ManagedDatabase.TransactionBody;

import java.util.List;

final class BrandUpdateTask implements TransactionBody {
    final List items;
    final BrandDatabase database;

    BrandUpdateTask(List items, BrandDatabase database) {
        this.items = items;
        this.database = database;
    }

    @Override
    public Object execute() {
        return runBrandUpdates();
    }

    public Boolean runBrandUpdates() {
        for (ThreadRecord brand : (List<ThreadRecord>) items) {
            database.updateBrand(
                brand.getBackendId(),
                brand.getName(),
                brand.getPictureUrl(),
                brand.getTimeStamp()
            );
        }
        return true;
    }
}
