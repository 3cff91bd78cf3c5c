/*
 * Stand-in for the maker's AdMob helper (jp.dralarel.common.ads.AdMobUtil): sets up the bottom
 * banner, loads and shows the interstitial, on the AdMob stand-ins (com.google.android.gms.ads).
 */
package jp.dralarel.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.dralarel.common.log.Logger;

public final class AdMobUtil {

    private AdMobUtil() {
    }

    /** Readies the banner in the layout and returns it; tag names the caller in the log. */
    public static AdView setupBannerAd(Activity activity, AdView adView, String tag) {
        Logger.debug(tag, "setupBannerAd");
        return adView;
    }

    /** Creates and loads an interstitial; the listener, if given, gets its events. */
    public static InterstitialAd loadInterstitialAd(Activity activity, AdListener listener) {
        InterstitialAd ad = new InterstitialAd(activity);
        if (listener != null) {
            ad.setAdListener(listener);
        }
        ad.loadAd();
        return ad;
    }

    /** Shows the interstitial if it has loaded. */
    public static void showInterstitialAd(InterstitialAd ad) {
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
    }
}
