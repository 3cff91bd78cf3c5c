/*
 * Click handler for the block button in the tweet menu. It toggles the row's screen name between
 * blocked and unblocked through MainDBService, then closes the dialog and restores focus.
 */
package jp.dralarel.rocknapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;

/**
 * ブロックボタンのイベントリスナ.<br>
 * 
 */
class BlockClickListener implements View.OnClickListener {

	final HomeTweetFragment owner;
	final AlertDialog dialog;

	BlockClickListener(final HomeTweetFragment owner, final AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		// The tag is the row position that showTweetMenu stored on the button.
		int index = (Integer) view.getTag();
		Context context = owner.getActivity().getApplicationContext();

		ContentValues values = owner.tweetValues.valueAt(index);
		String screenName = values.getAsString(HomeTweetFragment.LIST_SCREEN_NAME_KEY);
		// A row without a screen name sends no request, but the dialog is still closed.
		if (screenName != null) {
			if (owner.isBlocked(index)) {
				MainDBService.requestUnregisterTweetBlock(context, screenName);
			} else {
				MainDBService.requestRegisterTweetBlock(context, screenName);
			}
		}

		dialog.dismiss();
		owner.restoreFocus();
	}
}
