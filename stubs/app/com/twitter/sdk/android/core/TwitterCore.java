// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.TwitterCore. Twitter's servers can't be
// had: the tweets served are held in memory here; a test or the start puts them in with addTweets.
// Answers are delivered on the main thread, after the call returns, as the SDK does.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private static final List<Tweet> TWEETS = new ArrayList<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    /** Holds these tweets (in this order) besides those already held. */
    public static synchronized void addTweets(Tweet... tweets) {
        TWEETS.addAll(Arrays.asList(tweets));
    }

    public static synchronized void clearTweets() {
        TWEETS.clear();
    }

    /** A copy of the tweets held, in the order they were added. */
    public static synchronized List<Tweet> getTweets() {
        return new ArrayList<>(TWEETS);
    }

    /** Posts the answer to the main thread: success with data, or failure when error is not null. */
    public static <T> void deliver(final Callback<T> callback, final T data, final TwitterException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.failure(error);
                } else {
                    callback.success(new Result<>(data));
                }
            }
        });
    }

    public void logInGuest(Callback<AppSession> callback) {
        // Always succeeds here; the real call fetches a guest token from Twitter and can fail.
        deliver(callback, new AppSession(), null);
    }

    public TwitterApiClient getApiClient(AppSession session) {
        return new TwitterApiClient();
    }
}
