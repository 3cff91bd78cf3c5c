/*
 * Receives the tweet search result for the fragment. Success goes to showSearchResults with the
 * view captured when the search was sent. Failure goes to showError, which shows the empty state
 * and an error toast.
 */
package jp.dralarel.rocknapp;

import android.view.View;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Search;

class TimelineCallback extends Callback<Search> {

	final HomeTweetFragment owner;
	final View view;

	TimelineCallback(final HomeTweetFragment owner, final View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void success(final Result<Search> result) {
		owner.showSearchResults(view, result);

	}

	@Override
	public void failure(final TwitterException exception) {
		owner.showError();
	}

}
