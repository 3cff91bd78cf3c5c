/*
 * Receives the result of the guest login started by loadTweets. Success stores the session on the
 * fragment and starts the block read. Failure clears the session, hides the loading view and shows
 * a busy message.
 */
package jp.dralarel.rocknapp;

import android.widget.Toast;

import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

class SessionCallback extends Callback<AppSession> {

	final HomeTweetFragment owner;

	SessionCallback(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void success(final Result<AppSession> result) {

		try {
			// The session must be set before startDbService, because searchTweets sends nothing
			// without it.
			owner.twitterSession =  result.data;
			owner.startDbService();

		} catch (Exception e) {
			Logger.warning(HomeTweetFragment.TAG, e.getMessage());
		}
	}

	@Override
	public void failure(final TwitterException exception) {
		Logger.error(HomeTweetFragment.TAG, exception.getMessage());
		owner.twitterSession = null;

		try {
			owner.hideLoading();
			Toast.makeText(owner.getActivity().getApplicationContext(),
					owner.getResources().getString(R.string.err_msg_app_busy),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Also a failure that arrives after the fragment has detached.
			Logger.warning(HomeTweetFragment.TAG, e.getMessage());
		}

	}


}
