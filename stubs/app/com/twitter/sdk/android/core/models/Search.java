// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.models.Search: a search's tweets.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class Search {
    public final List<Tweet> tweets;

    public Search(List<Tweet> tweets) {
        this.tweets = tweets;
    }
}
