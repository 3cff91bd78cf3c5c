package jp.dralarel.rocknapp.search;

import android.app.Activity;
import android.content.Context;

import jp.dralarel.dancenapp.R;

/**
 * Reads the YouTube API keys the app is shipped with (string settings, empty until the publisher
 * fills them in).
 */
public class ActivityHelper {

    /** The YouTube Data API key. */
    public static String getBrowserKey(Activity activity) {
        // Read from string resources on every call.
        return activity.getString(R.string.youtube_browser_key);
    }

    /** The YouTube Android Player API key. */
    public static String getAndroidKey(Activity activity) {
        return activity.getString(R.string.youtube_android_key);
    }

    /** The key sent with the favourite-video lookups: the same YouTube Data API key. */
    public static String getUserId(Context context) {
        // Same resource as getBrowserKey, so changing that key changes this value too.
        return context.getString(R.string.youtube_browser_key);
    }
}
