// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.models.Tweet. createdAt is Twitter's
// text, e.g. "Wed Aug 27 13:08:45 +0000 2008"; lang an ISO 639-1 code.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final User user;
    public final String createdAt;
    public final String text;
    public final String lang;
    public final int retweetCount;
    public final Integer favoriteCount;

    public Tweet(long id, User user, String createdAt, String text, String lang, int retweetCount,
                 Integer favoriteCount) {
        this.id = id;
        this.user = user;
        this.createdAt = createdAt;
        this.text = text;
        this.lang = lang;
        this.retweetCount = retweetCount;
        this.favoriteCount = favoriteCount;
    }

    public long getId() {
        return id;
    }
}
