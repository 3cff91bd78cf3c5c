/*
 * Stand-in for the maker's in-app billing helper (jp.dralarel.common.billing.BillingHelper), which
 * talks to the store's billing service. No store here, and it answers unpaid: setup succeeds, the
 * inventory holds no purchase and a purchase flow ends without one (response 1, user canceled).
 * Only a test's own call (putPurchase) puts a purchase in: the inventory then holds it and a flow
 * for its SKU ends with it. As the real helper does, every answer arrives later on the main looper.
 */
package jp.dralarel.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {

    /** Purchases a test put in, by SKU. */
    private static final Map<String, Purchase> purchases = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String publicKey) {
    }

    /** For tests: the user now owns this purchase. */
    public static synchronized void putPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** For tests: the user owns nothing again. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (BillingHelper.class) {
            inventory = new Inventory(purchases);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        final Purchase purchase;
        synchronized (BillingHelper.class) {
            purchase = purchases.get(sku);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(new BillingResult(1, "User canceled."), null);
                }
            }
        });
    }

    /** No store screen is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
