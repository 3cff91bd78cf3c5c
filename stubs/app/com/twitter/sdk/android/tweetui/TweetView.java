// Stands in for Twitter Kit (tweet-ui) com.twitter.sdk.android.tweetui.TweetView: shows one tweet (author's
// name, @screen name, text) as plain text lines.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {
    /**
     * No avatar, timestamp or media, unlike Twitter Kit's TweetView.
     */
    public TweetView(Context context, Tweet tweet) {
        super(context);
        setOrientation(VERTICAL);
        for (String line : new String[]{tweet.user.name, "@" + tweet.user.screenName, tweet.text}) {
            TextView view = new TextView(context);
            view.setText(line);
            addView(view);
        }
    }
}
