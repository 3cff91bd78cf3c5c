package jp.dralarel.rocknapp;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final HomeTweetFragment owner;

	ItemLongClickListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// コンテキストメニューを表示する.
		owner.showTweetMenu(position);
		// The menu handles the long click, so the row's click does not follow it.
		return true;
	}

}
