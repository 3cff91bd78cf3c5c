/*
 * Receives the outcome of the premium-ownership check started by PurchaseManager.startSetup.
 */
package jp.dralarel.rocknapp;

public interface PremiumCheckCallback {
    void onPremiumChecked(boolean isPremium);
}
