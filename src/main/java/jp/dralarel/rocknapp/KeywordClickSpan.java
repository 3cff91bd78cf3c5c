package jp.dralarel.rocknapp;

import android.text.style.ClickableSpan;
import android.view.View;

import jp.dralarel.common.log.Logger;

/**
 * Clickable keyword in the text: counts a step towards the interstitial ad, then starts a web
 * search for that keyword.
 */
class KeywordClickSpan extends ClickableSpan {
    final InfoFragment owner;
    private final String keyword;

    public KeywordClickSpan(InfoFragment owner, String keyword) {
        super();
        this.owner = owner;
        this.keyword = keyword;
        Logger.debug(InfoFragment.TAG, String.format("MyClickableSpan is initialized : %s", this.keyword));
    }

    @Override
    public void onClick(View view) {
        // A missing listener on a detached fragment is ignored, so the click does nothing.
        try {
            owner.listener.incrementInterstitialCounter();
            owner.listener.searchWeb(this.keyword);
        } catch (Exception e) {
            // ignore
        }
    }
}
