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
        // Reaches the fragment's listener through the radio listener; a detached fragment has none.
        if (outer.outer.listener != null) {
            outer.outer.listener.onAdDismissed();
        }
    }
}
