/*
 * Transaction body that calls insertBrand once for each brand in the list given at construction.
 * BrandStore.saveBrands fills that list with brands whose backend id lookup found no stored row.
 */
package app.ads;

import app.ads.ManagedDatabase.TransactionBody;

import java.util.List;

final class BrandInsertTask implements TransactionBody {
    final List items;
    final BrandDatabase database;

    BrandInsertTask(List items, BrandDatabase database) {
        this.items = items;
        this.database = database;
    }

    @Override
    public Object execute() {
        return runBrandInserts();
    }

    public Boolean runBrandInserts() {
        // The raw List is cast to ThreadRecord elements, so a list holding any other type fails
        // here with a ClassCastException.
        for (ThreadRecord brand : (List<ThreadRecord>) items) {
            database.insertBrand(
                brand.getBackendId(),
                brand.getName(),
                brand.getPictureUrl(),
                brand.getTimeStamp()
            );
        }
        return true;
    }
}
