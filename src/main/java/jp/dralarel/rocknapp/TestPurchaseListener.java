/*
 * Applies the same outcome classification as PurchaseListener, but for test flows started by
 * launchTestPurchase, where only sku "android.test.purchased" counts as granted. It skips the
 * unknown-purchase and cancel logging. A null callback is ignored silently instead of triggering a
 * warning.
 */
package jp.dralarel.rocknapp;

import jp.dralarel.common.billing.BillingResult;
import jp.dralarel.common.billing.Purchase;
import jp.dralarel.common.billing.PurchaseFinishedListener;
import jp.dralarel.common.log.Logger;

class TestPurchaseListener implements PurchaseFinishedListener {

    final PurchaseManager manager;
    final PurchaseCallback callback;

    TestPurchaseListener(PurchaseManager manager, PurchaseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Callback for when a purchase is finished.
     */
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Logger.debug(PurchaseManager.logTag, "Test Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (manager.helper != null) {
            Logger.debug(PurchaseManager.logTag, "Test Purchase successful.");

            // A verified payload with sku "android.test.purchased" gives true, while a verified
            // "android.test.refunded" purchase gives false. An unverified result with response 7
            // gives true, and anything else gives false.
            boolean success = true;
            if (manager.isPremiumPurchase(purchase)) {
                String sku = purchase.getSku();
                if (sku.equals("android.test.purchased")) {
                    Logger.debug(PurchaseManager.logTag, "Test Purchase is premium upgrade. Congratulating user.");
                }
                else {
                    success = false;
                }
            }
            else if ((result != null)
                    && result.getResponse() == 7) {
                Logger.debug(PurchaseManager.logTag, "Premium upgrade is already purchased.");
            }
            else {
                success = false;
            }
            if (this.callback != null) {
                this.callback.onPurchaseResult(success);
            }
        }
    }
}
