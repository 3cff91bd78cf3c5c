/*
 * Binds ContentValues rows to list items that show a title, a selection checkbox and a remove
 * button. Which control shows is read from FavoritesFragment's static actionMode on every bind: in
 * EDIT mode the checkbox is hidden and the remove button shown, otherwise the reverse. setItems
 * replaces the whole content, treating null as empty.
 */
package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dralarel.dancenapp.R;

/**
 * お気に入り・再生履歴の行を表示するアダプタです.
 * 通常モードでは選択チェックボックスを、編集モードでは削除ボタンを表示します.
 */
class FavoritesAdapter extends ArrayAdapter<ContentValues> {
    final FavoritesFragment fragment;

    private final LayoutInflater inflater;

    public FavoritesAdapter(FavoritesFragment fragment, Context context) {
        super(context, R.layout.fragment_favorites_item);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    public void clearItems() {
        clear();
    }

    public void setItems(ArrayList<ContentValues> items) {
        clear();
        if (items != null) {
            addAll(items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back as they were left, so every bind below must set each view's
        // state again.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.fragment_favorites_item, parent, false);
        final ContentValues item = getItem(position);

        TextView title = (TextView) view.findViewById(R.id.item_title);
        title.setText(item.getAsString("title"));

        boolean editing = FavoritesFragment.actionMode == ActionMode.EDIT;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        Boolean selected = item.getAsBoolean(FavoritesFragment.KEY_SELECTED);
        // The selected flag lives in the row itself under KEY_SELECTED; a missing value counts as
        // unchecked.
        checkBox.setChecked(selected != null && selected);
        checkBox.setVisibility(editing ? View.GONE : View.VISIBLE);

        View removeButton = view.findViewById(R.id.item_remove_button);
        removeButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so a recycled button removes the row it now shows,
        // not the one it showed before.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.removeFavorite(item);
            }
        });
        return view;
    }
}
