/*
 * Shows a single tweet whose ID arrives in the starting intent. onCreate sets up a custom action
 * bar and then asks TweetUtils to load the tweet in the background. On success the callback adds a
 * TweetView to the frame layout; on failure it logs the error and shows a dialog whose OK button
 * closes the screen.
 */
package jp.dralarel.rocknapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

import jp.dralarel.common.activity.BaseActivity;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

public class TweetActivity extends BaseActivity {
    static final String TAG = TweetActivity.class.getSimpleName();

    /**
     * Callers put the tweet ID under this key as a long; it is derived from the class name.
     */
    public static final String EXTRA_TWEET_ID = TAG + ".tweet_id";

    /**
     * Swaps the standard home, logo and title for an inflated custom view that shows the app name.
     * The custom view's search button is hidden, since this screen has no search. Without an
     * action bar nothing is changed.
     */
    private void setupActionBar() {
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false); // HOME非表示
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent because setCustomView attaches the view itself.
            final View customView = inflater.inflate(R.layout.actionbar_tweet, null);
            final TextView marqueeTitle = (TextView) customView.findViewById(R.id.marquee_title);
            marqueeTitle.setText(getResources().getString(R.string.app_name));

            final ImageButton button = (ImageButton) customView.findViewById(R.id.action_bar_search);
            button.setVisibility(View.GONE);

            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Dismissing with OK also finishes the activity, so a failed load never leaves an empty
     * screen. Exceptions while building or showing the dialog are swallowed, for example when the
     * window is already gone.
     */
    final void showErrorDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert);
            builder.setMessage(R.string.err_msg_twitter_access02);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    TweetActivity.this.finish();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet);
        setupActionBar();

        Intent intent = getIntent();
        // A missing extra yields tweet ID 0, which goes to loadTweet unchecked; a failed load ends
        // in the error dialog.
        long tweetId = intent.getLongExtra(EXTRA_TWEET_ID, 0);

        final FrameLayout layout = (FrameLayout) findViewById(R.id.tweet_layout);

        // The callback runs after onCreate returns, so the layout reference is captured as a final
        // local.
        TweetUtils.loadTweet(tweetId, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                // The view is built from the loaded tweet data and added to the frame; each
                // successful callback adds one more view.
                TweetView tweetView = new TweetView(TweetActivity.this, result.data);
                layout.addView(tweetView);
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.error(TAG, exception.getMessage());
                showErrorDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @SuppressWarnings("DuplicateStringLiteralInspection")
    @Override
    protected void onResume() {
        super.onResume();
        Logger.verbose(TAG, "onResume");
    }
}
