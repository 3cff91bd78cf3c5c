/*
 * Stand-in for the maker's in-app billing helper's setup callback (jp.dralarel.common.billing).
 */
package jp.dralarel.common.billing;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
