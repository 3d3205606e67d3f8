/*
 * Singleton that stores the current SKU by name on the account and reads it back as an enum. The
 * first getSku with nothing stored falls back to the application's networkMode, saves it through
 * setSku and returns it. Later calls map the stored name back to a Sku. Both methods hold the same
 * private lock, so a read that saves the default cannot interleave with a concurrent setSku.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.sideline.app.TFApplication;

public class SkuManager {

    private static SkuManager instance;
    /**
     * Instance lock shared by setSku and getSku. Java monitors are reentrant, so getSku can call
     * setSku while already holding it.
     */
    private Object lock = new Object();

    private SkuManager() {

    }

    public static synchronized SkuManager getInstance() {
        if (instance == null) {
            instance = new SkuManager();
        }
        return instance;
    }

    /**
     * Set the sku
     */
    public void setSku(Sku sku) {
        synchronized (lock) {
            DEBUG:
            {
                Preconditions.check(BuildFlags.DEBUG && (sku != null), "Setting null sku!");
            }
            // Only the name is persisted; getSku rebuilds the enum from it.
            AccountManagerHolder.getInstance4().setSkuName(sku.getName());
            // Notifies the request service after the new name is stored.
            RequestService2.getInstance().sendWhat(2114);
            ASSERTION:
            {
                Assertions.check(BuildFlags.DEBUG && AccountManagerHolder.getInstance4().getSkuName().equals(sku.getName()), "sku name not saved");
            }
            FileLogger.getInstance().info("Setting SKU: " + sku.getName());
        }
    }

    public Sku getSku() {
        synchronized (lock) {
            // A null name means no SKU has been saved yet.
            String skuName = AccountManagerHolder.getInstance4().getSkuName();
            if (skuName == null) {
                DEBUG:
                {
                    Preconditions.check(BuildFlags.DEBUG && (TFApplication.networkMode != null), "default sku is null! BUG");
                }
                Sku defaultSku = TFApplication.networkMode;
                // Saving the default makes later calls take the stored-name branch instead of
                // reading networkMode again.
                setSku(defaultSku);
                return defaultSku;
            } else {
                // A stored name that matches no constant yields null.
                Sku sku = Sku.getSkuByName(skuName);
                return sku;
            }
        }
    }

    /**
     * Each constant's name is the string that setSku persists and getSkuByName matches.
     */
    public enum Sku {
        NON_SYM("sku_non_sym"),
        SYM("sku_sym"),
        ROW("sku_row");


        private String name;

        private Sku(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Exact, case-sensitive comparison against the three names. For example, "sku_sym" gives
         * SYM, while "SKU_SYM", an empty string or null returns null.
         */
        public static Sku getSkuByName(String skuName) {
            DEBUG:
            {
                Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(skuName), "trying to find a sku with empty name");
            }
            Sku matchingSku = null;
            if ("sku_non_sym".equals(skuName)) {
                matchingSku = NON_SYM;
            } else if ("sku_sym".equals(skuName)) {
                matchingSku = SYM;
            } else if ("sku_row".equals(skuName)) {
                matchingSku = ROW;
            }
            DEBUG:
            {
                Assertions.check(BuildFlags.DEBUG && matchingSku != null, "cannot find SKU type");
            }
            return matchingSku;
        }

    }
}
