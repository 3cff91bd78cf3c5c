// Stands in for Twitter Kit (tweet-composer) com.twitter.sdk.android.tweetcomposer.TweetComposer: the Builder
// hands the text to a sharing app (ACTION_SEND, text/plain, EXTRA_TEXT).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Any sharing app here; Twitter Kit prefers the Twitter app.
         */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        }
    }
}
