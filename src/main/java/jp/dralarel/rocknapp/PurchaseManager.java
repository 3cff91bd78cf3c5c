/*
 * Coordinates in-app billing for the premium upgrade around one shared BillingHelper. The
 * constructor installs the log handler, then recordLoginDate must run: it saves the login date in
 * the background and builds the PublicKeyLoader, which creates the helper. Only after that do
 * startSetup, the launch methods and isPremiumPurchase do real work. startSetup chains
 * SetupListener, InventoryListener and checkInventory to report premium ownership, while purchase
 * flows end in PurchaseListener or TestPurchaseListener. dispose releases the helper and context,
 * and each listener path checks helper so it quits afterwards.
 */
package jp.dralarel.rocknapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.dralarel.common.billing.BillingHelper;
import jp.dralarel.common.billing.BillingResult;
import jp.dralarel.common.billing.Inventory;
import jp.dralarel.common.billing.Purchase;
import jp.dralarel.common.log.LogForwarder;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

class PurchaseManager {

    static final String logTag = PurchaseManager.class.getSimpleName();

    /**
     * Cleared by dispose, while SaveLoginDateTask and PublicKeyLoader read it, so those must run
     * before dispose.
     */
    Context context;
    /**
     * Set by PublicKeyLoader and nulled by dispose. Null means key loading failed, has not
     * happened yet, or the manager was disposed, so callers check it before use.
     */
    BillingHelper helper;
    private PublicKeyLoader keyStore;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public PurchaseManager(Context context) {
        this.context = context;
        this.initLogger();
    }

    /**
     * Inventoryをチェックしてプレミアム購入したか判断する
     *
     * @param result    BillingResult, queryInventoryFinished()の引数
     * @param inventory Inventory, queryInventoryFinished()の引数
     */
    boolean checkInventory(BillingResult result, Inventory inventory) {

        boolean isPremium = false;

        BillingHelper helper = this.helper;
        try {
            if (helper != null) {
                if (result.isFailure()) {
                    Logger.warning(logTag, result.toString());
                }
                else {
                    Logger.debug(logTag, "Query inventory was successful.");

                    // Do we have the premium upgrade?
                    if (inventory.hasPurchase("premium_pass")) {
                        Purchase purchase = inventory.getPurchase("premium_pass");
                        if (purchase != null) {
                            isPremium = isPremiumPurchase(purchase);
                        }
                    }
                    String buyType = isPremium ? "PREMIUM" : "NOT PREMIUM";
                    Logger.debug(logTag, "User is " + buyType);
                }
            }
        }
        catch(Exception ex) {
            Logger.error(logTag, ex.getMessage());
        }
        return isPremium;
    }

    /**
     * 有効な購入タイプ（プレミアム）かどうか
     *
     * @param purchase 購入アイテム情報
     */
    boolean isPremiumPurchase(Purchase purchase) {
        boolean isPremium = false;
        try {
            if (purchase != null) {
                String key = purchase.getPayload();
                // If recordLoginDate has not run, keyStore is null; the exception is logged and
                // the result is false.
                isPremium = keyStore.verifyKey(key);
            }
        }
        catch(Exception ex) {
            Logger.error(logTag, ex.getMessage());
        }
        return isPremium;
    }

    /**
     * Loggerにハンドラをセットする
     */
    private void initLogger() {
        Logger.setHandler(new LogForwarder());
    }

    /**
     * 鍵情報の読み込み
     */
    private void createKeyStore() {
        keyStore = new PublicKeyLoader(this);
    }

    /**
     * 最終ログイン日時を記録する
     */
    public void recordLoginDate() {
        // The date save runs asynchronously, while the key store, and through it the billing
        // helper, is built on the calling thread.
        new SaveLoginDateTask(this).execute();
        this.createKeyStore();
    }

    /**
     * アップグレード購入処理
     */
    public void launchUpgradePurchase(Activity activity, PurchaseCallback callback) {
        Logger.debug(logTag, "Upgrade button clicked; launching purchase flow for upgrade.");
        try {
            // Re-reads the key resource on every launch. A null keyStore throws and is only
            // logged, so no flow starts.
            String publicKey = keyStore.loadPublicKey();
            PurchaseListener commonPurchaseListener = new PurchaseListener(this, callback);
            if (helper != null) {
                helper.launchPurchaseFlow(activity, "premium_pass", 1001, commonPurchaseListener, publicKey);
            }
        }
        catch(Exception ex) {
            Logger.error(logTag, ex.getMessage());
        }
    }

    /**
     * テスト購入処理
     */
    public void launchTestPurchase(Activity activity, PurchaseCallback callback, int purchaseState) {
        Logger.debug(logTag, "Test Purchase button clicked; launching purchase flow for upgrade.");

        String sku = "";
        // An unmatched purchaseState leaves sku as the empty string set above, and the flow is
        // still launched with it.
        switch(purchaseState) {
            case R.id.action_test_purchased:
                sku = "android.test.purchased";
                break;
            case R.id.action_test_canceled:
                sku = "android.test.canceled";
                break;
            case R.id.action_test_refunded:
                sku = "android.test.refunded";
                break;
            case R.id.action_test_unavailable:
                sku = "android.test.unavailable";
                break;
        }

        try {
            String publicKey = keyStore.loadPublicKey();
            TestPurchaseListener commonPurchaseListener = new TestPurchaseListener(this, callback);
            if (helper != null) {
                helper.launchPurchaseFlow(activity, sku, 1001, commonPurchaseListener, publicKey);
            }
        }
        catch(Exception ex) {
            Logger.error(logTag, ex.getMessage());
        }
    }

    /**
     * セットアップ開始：非同期でプレミアム情報を取得し、結果をコールバックする
     */
    public void startSetup(PremiumCheckCallback callback) {
        Logger.debug(logTag, "Starting setup.");
        if (helper != null) {
            // Does nothing without a helper, so the callback is never called if recordLoginDate
            // has not run or key loading failed.
            helper.startSetup(new SetupListener(this, callback));
        }
    }

    /**
     * アクティビティと共にあるOnActivityResultの処理をここへまとめる
     * アクティビティのOnActivityResultからこのメソッドを呼び出す。
     *
     * @param requestCode Activity.onActivityResultから渡されるrequestCode
     * @param resultCode  Activity.onActivityResultから渡されるresultCode
     * @param data        Activity.onActivityResultから渡されるIntent
     * @return 処理したらtrue
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Short-circuits to false without a helper, leaving the result for the Activity to handle.
        return (helper != null)
                && helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 破棄：不要なオブジェクトの解放を行う。必ず呼び出すこと！
     */
    public void dispose() {
        Logger.debug(logTag, "Destroying helper.");
        // Nulling helper is what makes pending listeners quit; a second dispose call skips the
        // release.
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        context = null;
    }
}
