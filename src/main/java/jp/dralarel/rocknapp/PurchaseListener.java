/*
 * Handles the end of a real premium purchase flow started by
 * PurchaseManager.launchUpgradePurchase. It classifies the outcome as premium granted or not and
 * reports that to the PurchaseCallback. Nothing is reported once the manager has been disposed,
 * because dispose clears helper.
 */
package jp.dralarel.rocknapp;

import jp.dralarel.common.billing.BillingResult;
import jp.dralarel.common.billing.Purchase;
import jp.dralarel.common.billing.PurchaseFinishedListener;
import jp.dralarel.common.log.Logger;

class PurchaseListener implements PurchaseFinishedListener {

    final PurchaseManager manager;
    final PurchaseCallback callback;

    PurchaseListener(PurchaseManager manager, PurchaseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Callback for when a purchase is finished.
     */
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Logger.debug(PurchaseManager.logTag, "Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (manager.helper != null) {
            Logger.debug(PurchaseManager.logTag, "Purchase successful.");

            // success starts true and is cleared by each failing branch. A verified payload with
            // sku "premium_pass" stays true, while a verified payload with any other sku becomes
            // false. An unverified purchase with response 7, logged as already purchased, stays
            // true. Everything else becomes false, including a null purchase, since
            // isPremiumPurchase returns false for null.
            boolean success = true;
            if (manager.isPremiumPurchase(purchase)) {
                String sku = purchase.getSku();
                if (sku.equals("premium_pass")) {
                    Logger.debug(PurchaseManager.logTag, "Purchase is premium upgrade. Congratulating user.");
                }
                else {
                    Logger.debug(PurchaseManager.logTag, "Unknown Purchase.");
                    success = false;
                }
            }
            else if ((result != null)
                    && result.getResponse() == 7) {
                Logger.debug(PurchaseManager.logTag, "Premium upgrade is already purchased.");
            }
            else {
                Logger.debug(PurchaseManager.logTag, "Purchase is cancelled or getting other response.");
                success = false;
            }
            if (this.callback != null) {
                this.callback.onPurchaseResult(success);
            }
            else {
                Logger.warning(PurchaseManager.logTag, "CommonPurchaseListener is null.");
            }
        }
    }
}
