/*
 * Handles row taps for one of two owners, chosen by the constructor used: for a FavoritesFragment
 * a tap toggles the row's selection flag and checkbox, and for a HomeTweetFragment a tap opens a
 * TweetActivity for the tapped tweet. Only one of the two owner fields is set, and onItemClick
 * picks the path by checking owner.
 */
package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.content.Intent;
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

	final HomeTweetFragment owner;

    /**
     * 初期化します
     * 
     * @param outer 外部オブジェクト
     */
    ItemClickListener(FavoritesFragment outer) {
        super();
        this.outer = outer;
        this.owner = null;
    }

	ItemClickListener(final HomeTweetFragment owner) {
		outer = null;
		this.owner = owner;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner != null) {
            onTweetClick(view, position);
            return;
        }

        try {
            // Taps on rows beyond the loaded data are ignored; a missing flag counts as
            // unselected, so the first tap on a row selects it.
            if (outer.videos != null && position < outer.videos.size()) {
                ContentValues item = outer.videos.get(position);
                Boolean selected = item.getAsBoolean(FavoritesFragment.KEY_SELECTED);
                if (selected == null) {
                    selected = false;
                }
                item.put(FavoritesFragment.KEY_SELECTED, !selected);

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
                if (checkBox != null) {
                    checkBox.setChecked(!selected);
                }
                // The play button is enabled while at least one row anywhere in the list is
                // selected, found by rescanning the rows.
                outer.setPlayButtonEnabled(outer.hasSelectedVideos());
            }
        } catch (Exception ex) {
            Logger.error(FavoritesFragment.TAG, ex.getMessage());
        }
    }

	private void onTweetClick(final View view, final int position) {
		try {
			view.setSelected(true);
			// The position is recorded before the block check, so a blocked tweet still becomes
			// the selected position but opens nothing.
			owner.selectedPosition = position;

			if (!owner.isBlocked(position)) {
				ContentValues values = owner.adapter.getItem(position);
				long tweetId = values.getAsLong(HomeTweetFragment.LIST_TWEET_ID_KEY);
				// 画面遷移.
				Intent intent = new Intent(owner.getActivity(), TweetActivity.class);
				intent.putExtra(TweetActivity.EXTRA_TWEET_ID, tweetId);
				owner.startActivity(intent);
			}
		} catch (Exception e) {
			// nop
		}

	}

}
