/*
 * Opens the tweet composer with text chosen by the shared prTweetCount. A multiple of 5 gives the
 * promotional text, hash tag and store link. Otherwise the text is the keyword and hash tag, or
 * the tag alone for an empty keyword.
 */
package jp.dralarel.rocknapp;

import android.view.View;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import jp.dralarel.dancenapp.R;

class TweetComposeListener implements View.OnClickListener {

	final HomeTweetFragment owner;

	TweetComposeListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View view) {

		try {
			boolean isPromotion = ((HomeTweetFragment.prTweetCount % 5) == 0);
			String appMessage = owner.getResources().getString(R.string.twitter_app_pr_msg);
			String tag = owner.getResources().getString(R.string.home_default_hash_tag);
			String message = tag;

			if (isPromotion) {
				String url = "http://play.google.com/store/apps/details?id=jp.dralarel.dancenapp";
				message = String.format("%s\n%s\n%s", appMessage, tag, url);
			} else if (!HomeTweetFragment.currentKeyword.isEmpty()) {
				message = String.format("%s\n%s", HomeTweetFragment.currentKeyword, tag);
			}

			// From 0 the count runs 0,1,2,3,4,5 and back to 0, so counts 0 and 5 both give the
			// promotional text: the first, sixth and seventh clicks.
			if (HomeTweetFragment.prTweetCount >= 5) {
				HomeTweetFragment.prTweetCount = 0;
			} else {
				HomeTweetFragment.prTweetCount++;
			}

			TweetComposer.Builder builder = new TweetComposer.Builder(owner.getActivity()).text(message);
			builder.show();

		} catch (Exception e) {
			// nop
		}
	}

}
