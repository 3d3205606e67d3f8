/*
 * Lazily created singleton that resolves the build SKU from the app's package name when init is
 * called, and returns it afterward. init must run before getBuildSku, because the stored value
 * stays null until then. Resolution walks the BuildSku enum and compares each constant's package
 * name exactly, so an unknown package leaves the stored SKU null.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

public class BuildSkuManager {

    private static BuildSkuManager instance;
    private BuildSku buildSku;


    private BuildSkuManager() {

    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized BuildSkuManager getInstance() {
        if (instance == null) {
            instance = new BuildSkuManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // The logged value is null when no constant carries this package name.
        buildSku = BuildSku.getBuildSkuByName(context.getPackageName());
        FileLogger.getInstance().info("Setting build SKU: " + buildSku);
    }

    public synchronized BuildSku getBuildSku() {
        DEBUG:
        {
            Preconditions.check(BuildFlags.DEBUG && buildSku != null, "call init first!");
        }
        return buildSku;
    }
    
    /**
     * Each constant pairs with the exact package name it is detected by.
     */
    public enum BuildSku {
        TFVA("com.galvidex.textfree.call"),
        SYM("com.galvidex.smsfree"),
        TFA("com.galvidex.textfree"),
        PPA("com.galvidex.ppa"),
        SL("com.galvidex.sideline"),
        ROW("com.galvidex.unknown");

        private String packageName;

        private BuildSku(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Linear scan in declaration order that stops at the first exact match. For example,
         * com.galvidex.sideline yields SL, while an unmatched or null name falls through and
         * returns null.
         */
        public static BuildSku getBuildSkuByName(String packageName) {
            DEBUG:
            {
                Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(packageName), "trying to find a buildSku with empty packageName");
            }
            BuildSku matchingBuildSku = null;
            for (BuildSku buildSku : BuildSku.values()) {
                if (buildSku.getPackageName().equals(packageName)) {
                    matchingBuildSku = buildSku;
                    break;
                }
            }
            DEBUG:
            {
                Assertions.check(BuildFlags.DEBUG && matchingBuildSku != null, "cannot find BUILD SKU type for package: " + packageName);
            }
            return matchingBuildSku;
        }
    }
}
