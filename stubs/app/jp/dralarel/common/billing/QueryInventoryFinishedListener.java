/*
 * Stand-in for the maker's in-app billing helper's inventory query callback
 * (jp.dralarel.common.billing).
 */
package jp.dralarel.common.billing;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
