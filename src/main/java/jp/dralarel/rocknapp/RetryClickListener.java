/*
 * Retry button handler that restarts loading through loadTweets, including the guest login when no
 * session exists.
 */
package jp.dralarel.rocknapp;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	RetryClickListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	final HomeTweetFragment owner;

	@Override
	public void onClick(final View view) {
		owner.loadTweets();
	}

}
