/*
 * Static catalog of minute products. It chooses which list of product ids to offer from the
 * current build SKU, builds each list once and caches it, and supports id extraction and lookup by
 * id against the current build's list.
 */
package app.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductCatalog {
    /**
     * Built lazily by getProducts on the first call for the matching build, then reused for every
     * later call.
     */
    private static List<BaseProduct> slProducts;
    private static List<BaseProduct> tfaProducts;
    private static List<BaseProduct> tfvaProducts;
    private static List<BaseProduct> ppaProducts;

    /**
     * Each constant pairs a product id with its minute count. Every build offers the same 100, 400
     * and 1000 tiers under different ids.
     */
    public static final MinuteProduct sideline100Minutes = new MinuteProduct("com.galvidex.sideline_100minutes", 100);
    public static final MinuteProduct sideline400Minutes = new MinuteProduct("com.galvidex.sideline_400minutes", 400);
    public static final MinuteProduct sideline1000Minutes = new MinuteProduct("com.galvidex.sideline_1000minutes", 1000);
    public static final MinuteProduct textfree100Minutes = new MinuteProduct("com.galvidex.textfree_100minutes", 100);
    public static final MinuteProduct textfree400Minutes = new MinuteProduct("com.galvidex.textfree_400minutes", 400);
    public static final MinuteProduct textfree1000Minutes = new MinuteProduct("com.galvidex.textfree_1000minutes", 1000);
    public static final MinuteProduct ppa100Minutes = new MinuteProduct("com.galvidex.ppa_100minutes", 100);
    public static final MinuteProduct ppa400Minutes = new MinuteProduct("com.galvidex.ppa_400minutes", 400);
    public static final MinuteProduct ppa1000Minutes = new MinuteProduct("com.galvidex.ppa_1000minutes", 1000);
    /**
     * The SL build uses these ids, which have no prefix.
     */
    public static final MinuteProduct minutes100 = new MinuteProduct("100minutes", 100);
    public static final MinuteProduct minutes400 = new MinuteProduct("400minutes", 400);
    public static final MinuteProduct minutes1000 = new MinuteProduct("1000minutes", 1000);

    public static List<BaseProduct> getProducts() {
        List<BaseProduct> products;

        // TFVA maps to the sideline products, TFA to textfree, PPA to ppa, and SL to the plain
        // minute products.
        switch (BuildSkuManager.getInstance().getBuildSku()) {
            case TFVA:
                // Once built, the same list instance is returned on every call, so changes a
                // caller makes to it persist in the cache.
                if (tfvaProducts == null) {
                    tfvaProducts = new ArrayList<>();
                    tfvaProducts.add(sideline100Minutes);
                    tfvaProducts.add(sideline400Minutes);
                    tfvaProducts.add(sideline1000Minutes);
                }
                products = tfvaProducts;
                break;
            case TFA:
                if (tfaProducts == null) {
                    tfaProducts = new ArrayList<>();
                    tfaProducts.add(textfree100Minutes);
                    tfaProducts.add(textfree400Minutes);
                    tfaProducts.add(textfree1000Minutes);
                }
                products = tfaProducts;
                break;
            case PPA:
                if (ppaProducts == null) {
                    ppaProducts = new ArrayList<>();
                    ppaProducts.add(ppa100Minutes);
                    ppaProducts.add(ppa400Minutes);
                    ppaProducts.add(ppa1000Minutes);
                }
                products = ppaProducts;
                break;
            case SL:
                if (slProducts == null) {
                    slProducts = new ArrayList<>();
                    slProducts.add(minutes100);
                    slProducts.add(minutes400);
                    slProducts.add(minutes1000);
                }
                products = slProducts;
                break;
            default:
                // Any other SKU yields null, after a debug-only assertion.
                products = null;

                Assertions.check(BuildFlags.DEBUG && false, "In app billing is working only for TFVA, TFA, PPA and SL");
                break;
        }

        return products;
    }

    /**
     * Keeps list order. For example, the SL list gives ["100minutes", "400minutes",
     * "1000minutes"].
     */
    public static List<String> getProductIds(final List<BaseProduct> products) {
        List<String> productIds = new ArrayList<>();

        for (BaseProduct baseProduct : products) {
            productIds.add(baseProduct.getProductId());
        }

        return productIds;
    }

    /**
     * Linear search of the current build's list only, using exact, case-sensitive equals.
     * "400minutes" finds minutes400 in an SL build but not in a TFA build.
     */
    public static BaseProduct findProduct(String baseProductId) {
        Preconditions.check((BuildFlags.DEBUG && !TextUtils.isEmpty(baseProductId)), "SKU is empty!");

        for (BaseProduct product : getProducts()) {
            if (product.getProductId().equals(baseProductId)) {
                return product;
            }
        }
        Assertions.check(BuildFlags.DEBUG && false, "Cannot find BaseProduct based on BaseProductId: " + baseProductId);

        // Returned when no product in the current build's list has the given id.
        return null;
    }
}
