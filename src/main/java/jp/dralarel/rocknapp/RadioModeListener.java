/*
 * Maps the checked sort button to an order string and stores both in HomeTweetFragment's static
 * fields before persisting and reloading.
 */
package jp.dralarel.rocknapp;

import android.widget.RadioGroup;

import jp.dralarel.dancenapp.R;

/**
 * Switching the sort order saves it to preferences, refreshes the list and counts towards the
 * next interstitial ad.
 */
class RadioModeListener implements RadioGroup.OnCheckedChangeListener {
    final HomeTweetFragment fragment;

    RadioModeListener(HomeTweetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(
            RadioGroup group, int checkedId) {
        // A callback for the id that is already checked does nothing, so it triggers no reload and
        // no ad count.
        if (HomeTweetFragment.radioCheckedId != checkedId) {
            HomeTweetFragment.radioCheckedId = checkedId;

            switch (checkedId) {
                case R.id.radio_standard_button:
                    HomeTweetFragment.currentOrder = "mixed";
                    break;
                case R.id.radio_recent_button:
                    HomeTweetFragment.currentOrder = "recent";
                    break;
                case R.id.radio_popular_button:
                    HomeTweetFragment.currentOrder = "popular";
                    break;
                // An unrecognised id falls back to "mixed", while radioCheckedId still records
                // that id.
                default:
                    HomeTweetFragment.currentOrder = "mixed";
                    break;
            }

            // The id and the order are written in one editor, and apply() commits them
            // asynchronously.
            fragment.listener.getPreferences().edit()
                    .putInt(HomeTweetFragment.ORDER_ID_KEY, HomeTweetFragment.radioCheckedId)
                    .putString(HomeTweetFragment.ORDER_KEY, HomeTweetFragment.currentOrder)
                    .apply();

            // An empty keyword is replaced by the genre name so that the reload below has one to
            // query with.
            if (HomeTweetFragment.currentKeyword.isEmpty()) {
                HomeTweetFragment.currentKeyword = AppConfig.getGenreName();
            }
            fragment.reload();
            fragment.listener.incrementInterstitialCounter();
        }
    }
}
