package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final HomeTweetFragment owner;

	ItemClickListener(final HomeTweetFragment h) {
		owner = h;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int position,
			final long id) {
		// A blocked row only gets selected and does not open anything; all exceptions are ignored.
		try {
			view.setSelected(true);
			owner.selectedPosition = position;

			if (!owner.isBlocked(position)) {
				ContentValues values = (ContentValues) owner.adapter.getItem(position);
				// The tweet id comes from the adapter item, so it relies on the adapter and
				// tweetValues having the same order.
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
