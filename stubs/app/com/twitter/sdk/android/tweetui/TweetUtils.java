// Stands in for Twitter Kit (tweet-ui) com.twitter.sdk.android.tweetui.TweetUtils: loads one tweet by id
// from the tweets TwitterCore holds; an id not held fails as the API does.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {
    private TweetUtils() {
    }

    public static void loadTweet(long tweetId, Callback<Tweet> cb) {
        for (Tweet tweet : TwitterCore.getTweets()) {
            if (tweet.getId() == tweetId) {
                TwitterCore.deliver(cb, tweet, null);
                return;
            }
        }
        TwitterCore.deliver(cb, null, new TwitterException("No status found with that ID: " + tweetId));
    }
}
