/*
 * Supplies list rows for tweets, each held as a ContentValues, and fills fragment_home_item views
 * with a thumbnail, names, timestamp, text and counts. setItems replaces the contents from a
 * SequentialSparseArray. getView asks the fragment whether each position is blocked: blocked rows
 * hide the screen name, timestamp and counts, and show the blocked message in place of the text. A
 * field that is missing or unparseable hides its view and leaves the placeholder text in it.
 */
package jp.dralarel.rocknapp;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;

import jp.dralarel.dancenapp.R;
import jp.dralarel.util.DateTimeUtils;
import jp.dralarel.util.SequentialSparseArray;

class TweetAdapter extends ArrayAdapter<ContentValues> {
    final HomeTweetFragment fragment;

    private final LayoutInflater inflater;

    public TweetAdapter(HomeTweetFragment fragment, Context context) {
        // Rows come from fragment_home_item, which getView inflates itself without calling
        // super.getView.
        super(context, R.layout.fragment_home);

        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    public void clearItems() {
        clear();
    }

    /**
     * The adapter is cleared first, so null leaves it empty. Position i then holds the i-th value
     * in the array's index order, not the value keyed by i.
     */
    public void setItems(SequentialSparseArray<ContentValues> items) {
        clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                add(items.valueAt(i));
            }
        }
    }

    @SuppressLint({"PrivateResource", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ContentValues item = getItem(position);

        // Recycled rows keep the text and visibility of their previous item, so every branch below
        // sets both explicitly.
        if (convertView == null) {
            view = inflater.inflate(
                    R.layout.fragment_home_item, parent, false);
        } else {
            view = convertView;
        }

        final String noneText = fragment.getResources().getString(R.string.none);

        // thumbnail
        String profileImageUrl = item.getAsString(HomeTweetFragment.LIST_PROFILE_IMAGE_URL_KEY);
        NetworkImageView profileImageView = (NetworkImageView) view.findViewById(R.id.thumbnail);
        // The image loads through the fragment's shared loader. The default drawable shows while
        // it is loading or when there is no URL, and the error drawable shows if the load fails.
        profileImageView.setImageUrl(profileImageUrl, fragment.imageLoader);
        profileImageView.setDefaultImageResId(R.drawable.tw__ic_tweet_photo_error_dark);
        profileImageView.setErrorImageResId(R.drawable.tw__ic_tweet_photo_error_light);

        // user name
        TextView userNameView = (TextView) view.findViewById(R.id.user_name);
        String userName = item.getAsString(HomeTweetFragment.LIST_USER_NAME_KEY);
        if (userName != null) {
            userNameView.setText(userName);
            userNameView.setVisibility(View.VISIBLE);
        } else {
            userNameView.setText(noneText);
            userNameView.setVisibility(View.GONE);
        }

        // screen name
        TextView screenNameView = (TextView) view.findViewById(R.id.screen_name);
        if (fragment.isBlocked(position)) {
            screenNameView.setVisibility(View.GONE);
        } else {
            String screenName = item.getAsString(HomeTweetFragment.LIST_SCREEN_NAME_KEY);
            if (screenName != null) {
                // A stored name such as "band" is shown as "@band".
                screenNameView.setText("@" + screenName);
                screenNameView.setVisibility(View.VISIBLE);
            } else {
                screenNameView.setText(noneText);
                screenNameView.setVisibility(View.GONE);
            }
        }

        // timestamp
        TextView createdAtView = (TextView) view.findViewById(R.id.created_at);
        if (fragment.isBlocked(position)) {
            createdAtView.setVisibility(View.GONE);
        } else {
            String createdAt = item.getAsString(HomeTweetFragment.LIST_CREATED_AT_KEY);

            String reformatedDate = null;
            // A ParseException is ignored, leaving reformatedDate null, so an unparseable
            // timestamp hides the field the same way a missing one does.
            try {
                reformatedDate = DateTimeUtils.reformatDate(createdAt);
            } catch (ParseException e) {
            }
            if (reformatedDate != null) {
                createdAtView.setText(reformatedDate);
                createdAtView.setVisibility(View.VISIBLE);
            } else {
                createdAtView.setText(noneText);
                createdAtView.setVisibility(View.GONE);
            }
        }

        // tweet text
        final TextView textView = (TextView) view.findViewById(R.id.text);
        final String text = item.getAsString(HomeTweetFragment.LIST_TEXT_KEY);
        if (fragment.isBlocked(position)) {
            textView.setText(fragment.getResources().getString(R.string.blocked));
            textView.setVisibility(View.VISIBLE);
        } else {
            // An empty string is set but hidden, which keeps the row from reserving space for
            // blank text.
            if (text != null) {
                if (text.length() > 0) {
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText(text);
                    textView.setVisibility(View.GONE);
                }
            } else {
                textView.setText(noneText);
                textView.setVisibility(View.GONE);
            }
        }

        // statistics
        final View statisticsView = view.findViewById(R.id.statistics);
        if (fragment.isBlocked(position)) {
            statisticsView.setVisibility(View.GONE);
        } else {
            TextView retweetCountView = (TextView) view.findViewById(R.id.home_retweet_count);
            TextView likeCountView = (TextView) view.findViewById(R.id.home_like_count);

            Integer retweetCount = item.getAsInteger(HomeTweetFragment.LIST_RETWEET_COUNT_KEY);
            Integer likeCount = item.getAsInteger(HomeTweetFragment.LIST_LIKE_COUNT_KEY);
            // Missing counts are shown as 0, so the statistics row appears on every unblocked row.
            // String.format uses the default locale for the digits.
            if (retweetCount == null) {
                retweetCount = 0;
            }
            if (likeCount == null) {
                likeCount = 0;
            }
            retweetCountView.setText(String.format("%d", retweetCount));
            likeCountView.setText(String.format("%d", likeCount));
            statisticsView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
