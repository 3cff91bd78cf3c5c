// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.TwitterException: a failed request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
