/*
 * Host callback receiving a tag and the updated tweet's values.
 */
package jp.dralarel.rocknapp;

import android.content.ContentValues;

public interface TweetUpdateListener extends MainHost {
    void onTweetUpdated(String tag, ContentValues values);
}
