/*
 * Stand-in for the maker's in-app billing helper's purchase record (jp.dralarel.common.billing):
 * the product id (SKU) and the developer payload it was bought with.
 */
package jp.dralarel.common.billing;

public class Purchase {

    private final String sku;
    private final String payload;

    public Purchase(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
