package jp.dralarel.rocknapp;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;

/**
 * Callbacks that fragments use to reach the main activity.
 */
interface MainHost {
    void setTabIndex(Integer index);
    void loadVideoList(String cellDefaultKeyword);
    void loadAd(String cellAliasKeyword, AdListener doNothingAdListener);
    void showWikiSummary(String keyword);
    VideoPlaylist getMainData();
    SharedPreferences getPreferences();
    IntentBroadcaster getBroadcaster();
    void stopPlayback();
    void refreshData();
    YouTubePlayerFragment getPager();
    boolean isPlaying();
    void dismissDialogs();
    void updateTitle();

    void showPlayer();

    void hidePlayer();
}
