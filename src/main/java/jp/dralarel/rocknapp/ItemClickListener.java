package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

/**
 * アイテムのクリックリスナです.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    /** 外部オブジェクト */
    final FavoritesFragment outer;

    /**
     * 初期化します
     * 
     * @param outer 外部オブジェクト
     */
    ItemClickListener(FavoritesFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Positions past the data, such as header or footer rows, are ignored.
            if (outer.videos != null && position < outer.videos.size()) {
                ContentValues item = outer.videos.get(position);
                Boolean selected = item.getAsBoolean(FavoritesFragment.KEY_SELECTED);
                if (selected == null) {
                    selected = false;
                }
                // The data flag and the row checkbox are flipped together, without a full refresh.
                item.put(FavoritesFragment.KEY_SELECTED, !selected);

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
                if (checkBox != null) {
                    checkBox.setChecked(selected ? false : true);
                }
            }
        } catch (Exception ex) {
            Logger.error(FavoritesFragment.TAG, ex.getMessage());
        }
    }
}
