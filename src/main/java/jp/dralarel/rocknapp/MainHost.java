/*
 * Callbacks a host screen offers its fragments: error messages, web pages and searches,
 * interstitial ads and their counter, the shared playlist, preferences and broadcaster, and
 * showing or hiding the player and bottom ad view.
 */
package jp.dralarel.rocknapp;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;

interface MainHost {
    void showErrorMessage(Integer messageId);
    void openWebPage(String url);
    void showInterstitialAd(String tag, AdListener listener);
    void searchWeb(String keyword);
    VideoPlaylist getMainData();
    SharedPreferences getPreferences();
    IntentBroadcaster getBroadcaster();
    void incrementInterstitialCounter();
    void refreshSections();
    YouTubePlayerFragment getPlayerFragment();
    boolean isPlayerShown();
    void showPlayerView();
    void hidePlayerView();

    void showBottomAdMobView();

    void hideBottomAdMobView();
}
