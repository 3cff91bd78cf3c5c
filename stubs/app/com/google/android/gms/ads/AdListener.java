/*
 * Stand-in for Google Mobile Ads' (AdMob) AdListener: the ad event callbacks. Only the events the
 * app listens to; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
