package jp.dralarel.rocknapp;

/**
 * Host that can also start the upgrade purchase on request.
 */
public interface RefreshableHost extends MainHost {
    void startUpgradePurchase();
}
