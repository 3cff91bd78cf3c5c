/*
 * Stand-in for the maker's in-app billing helper's purchase flow callback
 * (jp.dralarel.common.billing). purchase is null when the flow ended without one.
 */
package jp.dralarel.common.billing;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
