/*
 * Receives the inventory query result that SetupListener starts and asks the parent's
 * PurchaseManager to judge premium ownership through checkInventory. It then hands that boolean to
 * the parent's PremiumCheckCallback. Errors inside checkInventory are logged there and arrive here
 * as false, so the callback still runs.
 */
package jp.dralarel.rocknapp;

import jp.dralarel.common.billing.BillingResult;
import jp.dralarel.common.billing.Inventory;
import jp.dralarel.common.billing.QueryInventoryFinishedListener;
import jp.dralarel.common.log.Logger;

class InventoryListener implements QueryInventoryFinishedListener {

    final SetupListener parent;

    InventoryListener(SetupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        Logger.debug(PurchaseManager.logTag, "Query inventory finished.");
        boolean isPremium = parent.manager.checkInventory(result, inventory);
        // コールバックする
        parent.callback.onPremiumChecked(isPremium);
    }
}
