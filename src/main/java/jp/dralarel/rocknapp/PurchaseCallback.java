/*
 * Receives whether a real or test purchase flow ended with premium granted.
 */
package jp.dralarel.rocknapp;

public interface PurchaseCallback {
    void onPurchaseResult(boolean isPremium);
}
