/*
 * Applies the action-bar select-all checkbox to the loaded videos: checking marks every row
 * selected and enables the play button, unchecking clears both, and the list is then redrawn from
 * the updated flags. Exceptions from the fragment are swallowed.
 */
package jp.dralarel.rocknapp;

import android.widget.CompoundButton;

/**
 * 全選択チェックボックスのリスナです.
 */
class AllCheckListener implements CompoundButton.OnCheckedChangeListener {

    /** 外部オブジェクト */
    final FavoritesFragment outer;

    /**
     * 初期化します
     * 
     * @param outer 外部オブジェクト
     */
    AllCheckListener(FavoritesFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        try {
            if (isChecked) {
                outer.setAllSelected(true);
                outer.setPlayButtonEnabled(true);
            } else {
                outer.setAllSelected(false);
                outer.setPlayButtonEnabled(false);
            }
            outer.refresh();
        } catch (Exception ex) {}
    }

}
