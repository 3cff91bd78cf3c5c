package jp.dralarel.rocknapp;

/**
 * Host that can also reload its content on request.
 */
public interface RefreshableHost extends MainHost {
    void refreshContent();
}
