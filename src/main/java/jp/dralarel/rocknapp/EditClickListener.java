/*
 * Toggles the shared static action mode between DEFAULT and EDIT when the edit button is pressed,
 * but only for the favorites list. The button label, the select-all checkbox and the radio menu
 * are switched to match, and the list is reconfigured through setNormalMode or setEditMode.
 */
package jp.dralarel.rocknapp;

import android.view.View;
import android.widget.Button;

import jp.dralarel.dancenapp.R;

/**
 * 編集ボタンのクリックリスナです.
 */
class EditClickListener implements View.OnClickListener {

    /** 外部オブジェクト */
    final FavoritesFragment outer;

    /** ボタンのインスタンス */
    final Button button;

    /**
     * 初期化します
     * 
     * @param outer 外部オブジェクト
     * @param button 編集ボタンのインスタンス
     */
    EditClickListener(FavoritesFragment outer, Button button) {
        super();
        this.outer = outer;
        this.button = button;
    }

    @Override
    public void onClick(View v) {

        try {
            // In the history list the mode is left unchanged, though the play button is still
            // disabled and the callback still notified below.
            if (outer.listType == ListMode.FAVORITES) {
                if (FavoritesFragment.actionMode == ActionMode.EDIT) {
                    FavoritesFragment.actionMode = ActionMode.DEFAULT;
                    button.setText(R.string.button_edit_text);
                    outer.setAllCheckboxState(true, false);
                    outer.setRadioMenuEnabled(true);
                    // Leaving edit mode restores multiple choice with item clicks and refreshes;
                    // entering it switches to single choice with dragging, and both clear every
                    // selection flag.
                    outer.setNormalMode(true);
                } else {
                    FavoritesFragment.actionMode = ActionMode.EDIT;
                    button.setText(R.string.button_edit_done_text);
                    outer.setAllCheckboxState(false, false);
                    outer.setRadioMenuEnabled(false);
                    outer.setEditMode();
                }
            }
            outer.setPlayButtonEnabled(false);
            outer.listener.onSelectionChanged();
        } catch (Exception ex) {}
    }
}
