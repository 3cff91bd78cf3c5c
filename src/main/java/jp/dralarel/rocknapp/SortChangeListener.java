/*
 * Handles a change of sort radio button. It maps the checked id to an order keyword and sets both
 * in static fields of PlayScheduleFragment, then saves them in the host preferences. It fills an
 * empty query with the genre name, reloads the list and increments the host's interstitial
 * counter.
 */
package jp.dralarel.rocknapp;

import android.widget.RadioGroup;

import jp.dralarel.dancenapp.R;

/**
 * ラジオボタンによるプレイリストソート順のハンドラです。
 */
class SortChangeListener implements RadioGroup.OnCheckedChangeListener {

    final PlayScheduleFragment owner;

    SortChangeListener(PlayScheduleFragment owner) {
        this.owner = owner;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking the already stored id does nothing, so there is no reload and no counter
        // increment.
        if (PlayScheduleFragment.orderId != checkedId) {
            PlayScheduleFragment.orderId = checkedId;
            switch (checkedId) {
                case R.id.radio_standard_button:    //関連度順
                    PlayScheduleFragment.order = "relevance";
                    break;
                case R.id.radio_recent_button:      //新着順
                    PlayScheduleFragment.order = "date";
                    break;
                case R.id.radio_popular_button:     //高評価順
                    PlayScheduleFragment.order = "rating";
                    break;
                // An unknown id falls back to "relevance", but orderId still stores that unknown
                // id.
                default:
                    PlayScheduleFragment.order = "relevance";
                    break;
            }

            owner.host.getPreferences().edit()
                    .putInt(PlayScheduleFragment.CURRENT_ORDER_ID_KEY, PlayScheduleFragment.orderId)
                    .putString(PlayScheduleFragment.CURRENT_ORDER_KEY, PlayScheduleFragment.order)
                    .apply();
            // A reload needs a search term, so an empty query is replaced by the configured genre
            // name.
            if (PlayScheduleFragment.query.isEmpty()) {
                PlayScheduleFragment.query = AppConfig.getGenreName();
            }
            // Runs only after the static order and query have been updated.
            owner.reload(true);
            owner.host.incrementInterstitialCounter();
        }
    }
}
