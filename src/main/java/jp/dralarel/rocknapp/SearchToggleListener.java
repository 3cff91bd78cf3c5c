/*
 * Logo click handler that switches on keywordSearched. After a keyword search it searches the
 * default keyword; otherwise it reloads through loadTweets. It flips the flag each time.
 */
package jp.dralarel.rocknapp;

import android.view.View;

/**
 * トグルリスナ.<br>
 * 
 */
class SearchToggleListener implements View.OnClickListener {

	final HomeTweetFragment owner;

	SearchToggleListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		if (owner.keywordSearched) {
			owner.searchKeyword(null);
			owner.keywordSearched = false;
		} else {
			owner.loadTweets();
			owner.keywordSearched = true;
		}

	}

}
