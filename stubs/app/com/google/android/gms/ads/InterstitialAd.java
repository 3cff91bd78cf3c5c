/*
 * Stand-in for Google Mobile Ads' (AdMob) InterstitialAd, the full-screen ad. No ad network here:
 * once loaded it stays loaded, and showing it has nothing to draw, so it opens and at once closes,
 * telling its listener onAdOpened then onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loading has nothing to fetch: the ad is ready at once. */
    public void loadAd() {
        loaded = true;
    }

    public void show() {
        // Opens even unloaded; the real ad then shows nothing.
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
