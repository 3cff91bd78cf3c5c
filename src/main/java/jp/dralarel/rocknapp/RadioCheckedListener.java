/*
 * Switches the fragment between the favorites and history lists when the radio selection changes.
 * It records the checked id and list type, resets the selection state and the play button, and
 * reloads the rows through the loader. It then asks the host activity to show an interstitial ad,
 * whose closing is reported back through RadioAdListener.
 */
package jp.dralarel.rocknapp;

import android.widget.RadioGroup;

import jp.dralarel.common.view.SortableListView;
import jp.dralarel.dancenapp.R;

/**
 * ラジオボタンの状態変化リスナです.
 */
class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

    /** 外部オブジェクト */
    final FavoritesFragment outer;

    /**
     * 初期化します
     * 
     * @param outer 外部オブジェクト
     */
    RadioCheckedListener(FavoritesFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        outer.checkedId = checkedId;

        if (checkedId == R.id.radio_favorites_button) {
            // お気に入りモードに切り替え
            outer.listType = ListMode.FAVORITES;
            outer.setAllCheckboxState(true, false);
            // EditClickListener acts only on the favorites list, so the edit button is disabled
            // for history.
            outer.setEditButtonEnabled(true);

        } else {
            // ヒストリーモードに切り替え
            outer.listType = ListMode.HISTORY;
            outer.setAllCheckboxState(true, false);
            outer.setEditButtonEnabled(false);
        }

        SortableListView list = (SortableListView) outer.getActivity().findViewById(android.R.id.list);
        if (list != null) {
            list.clearChoices();
        }
        // Flags are cleared before reload clears the rows, so nothing selected carries over to the
        // next list.
        outer.setAllSelected(false);
        outer.setPlayButtonEnabled(false);
        outer.reload();

        outer.listener.showInterstitialAd(FavoritesFragment.TAG, new RadioAdListener(this));
    }

}
