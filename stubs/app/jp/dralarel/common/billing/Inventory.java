/*
 * Stand-in for the maker's in-app billing helper's inventory (jp.dralarel.common.billing): the
 * purchases the user owns, by SKU.
 */
package jp.dralarel.common.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
