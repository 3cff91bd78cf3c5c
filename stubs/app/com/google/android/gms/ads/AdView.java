/*
 * Stand-in for Google Mobile Ads' (AdMob) AdView, the banner view placed in a layout. No ad
 * network here: it shows nothing, so pause, resume and destroy have nothing to do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the real AdView pauses its extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
