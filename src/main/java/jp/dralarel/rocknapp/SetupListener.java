package jp.dralarel.rocknapp;

import jp.dralarel.common.billing.BillingResult;
import jp.dralarel.common.billing.SetupFinishedListener;
import jp.dralarel.common.log.Logger;

class SetupListener implements SetupFinishedListener {

    final PurchaseManager manager;
    final PremiumCheckCallback callback;

    SetupListener(PurchaseManager manager, PremiumCheckCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Callback for setup process.
     *
     * @param result セットアップに成功したか失敗したかの情報（nullの場合もある）
     */
    @Override
    public void onSetupFinished(BillingResult result) {
        Logger.debug(PurchaseManager.logTag, "Setup finished.");
        try {
            // A null result is treated as success. On failure, only a warning is logged and the
            // premium callback is never called.
            if (result == null || result.isSuccess()) {
                // Have we been disposed of in the meantime? If so, quit.
                if (manager.helper != null) {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Logger.debug(PurchaseManager.logTag, "Setup successful. Querying inventory.");
                    // Passes itself so the inventory listener can reach both the manager and the
                    // callback.
                    manager.helper.queryInventoryAsync(new InventoryListener(this));
                }
            }
            else {
                Logger.warning(PurchaseManager.logTag, result.toString());
            }
        }
        catch(Exception ex) {
            Logger.error(PurchaseManager.logTag, ex.getMessage());
        }
    }
}
