/*
 * Wraps a single brand field write as a transaction body. execute delegates to runFieldUpdate,
 * which passes the stored key and value to updateBrandField and returns its Boolean result.
 */
package app.ads;

import app.ads.ManagedDatabase.TransactionBody;

final class BrandFieldUpdateTask implements TransactionBody {
    final BrandDatabase database;
    final String key;
    final String value;

    BrandFieldUpdateTask(BrandDatabase database, String key, String value) {
        this.database = database;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object execute() {
        return runFieldUpdate();
    }

    public Boolean runFieldUpdate() {
        return database.updateBrandField(key, value);
    }
}
