package jp.dralarel.rocknapp;

import com.google.android.gms.ads.AdListener;

/**
 * 広告のリスナです.
 */
class RadioAdListener extends AdListener {
    
    /** 外部クラス */
    final RadioCheckedListener outer;
    
    RadioAdListener(RadioCheckedListener outer){
        super();
        this.outer = outer;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Reaches the fragment's listener through the radio listener. It throws if the fragment
        // was detached.
        outer.outer.listener.onAdDismissed();
    }
}
