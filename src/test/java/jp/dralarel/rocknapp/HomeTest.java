/*
 * Robolectric tests for the home tab, a tweet timeline searched by keyword through TwitterCore,
 * which setUp clears and refills and some tests extend. Each test starts the app and waits for the
 * adapter's tweet ids. It then drives the order radios, the action-bar search box, retry and
 * pull-to-refresh, scroll callbacks, long-press blocking or the compose button. HomeTweetFragment
 * keeps its order, keyword and promotion counter in static fields, so setUp resets them. tearDown
 * removes the fragment so its broadcast receivers do not reach later tests. Started activities,
 * toasts and dialogs are read through Robolectric shadows.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.database.ContentDao;
import jp.dralarel.util.DateTimeUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity main;
    private HomeTweetFragment home;

    /**
     * The user name is the upper-cased screen name, and the id doubles as the day of month in
     * created_at. For ids 1 to 9 a larger id is therefore a later tweet.
     */
    private static Tweet tweet(long id, String screenName, String day, String text, String lang, int rt, int likes) {
        return new Tweet(id, new User(screenName.toUpperCase(), screenName, "http://127.0.0.1/" + screenName + ".png"),
                day + " Jan 0" + id + " 10:00:00 +0000 2024", text, lang, rt, likes);
    }

    @Before
    public void setUp() {
        // The fragment's order, keyword and promotion counter are static: start each test afresh.
        HomeTweetFragment.currentOrder = "mixed";
        HomeTweetFragment.radioCheckedId = R.id.radio_standard_button;
        HomeTweetFragment.prTweetCount = 0;
        HomeTweetFragment.currentKeyword = AppConfig.getGenreName();
        // Drops tweets left by earlier tests, several of which add more through addTweets.
        TwitterCore.clearTweets();
        // Only 1, 3 and 2 match the default keyword: 4 is in Japanese and 5 lacks "dance". Carol's
        // "Music for DANCE lovers" is expected to match, so matching ignores case and word order.
        TwitterCore.addTweets(
                tweet(1, "alice", "Mon", "Best dance music tonight", "en", 3, 10),
                tweet(3, "bob", "Wed", "Dance music forever #dancemusic", "en", 1, 50),
                tweet(2, "carol", "Tue", "Music for DANCE lovers", "en", 0, 5),
                tweet(4, "dai", "Thu", "dance music desu", "ja", 9, 99),
                tweet(5, "eve", "Fri", "Deep house all night", "en", 2, 7));
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: take the fragment (and its receivers) away.
        if (home != null) {
            main.getFragmentManager().beginTransaction().remove(home).commit();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start() {
        main = TestSupport.startApp();
        home = (HomeTweetFragment) main.getFragmentManager().findFragmentByTag(HomeTweetFragment.TAG);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tests' own clicks start is looked at
        }
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        ListAdapter adapter = home.getListAdapter();
        // A null adapter, before the first load, yields an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((ContentValues) adapter.getItem(i)).getAsLong(HomeTweetFragment.LIST_TWEET_ID_KEY));
        }
        return ids;
    }

    private void awaitIds(Long... expected) {
        TestSupport.settleUntil(() -> ids().equals(Arrays.asList(expected)), 10000);
    }

    private View row(int position) {
        return home.getListAdapter().getView(position, null, home.getListView());
    }

    private String rowText(int position, int id) {
        TextView view = row(position).findViewById(id);
        // Returns null for a hidden field, which lets the blocked row be checked for a missing
        // screen name.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private View homeView(int id) {
        return home.getView().findViewById(id);
    }

    private void submit(String query) {
        SearchView search = main.getActionBar().getCustomView().findViewById(R.id.search_view);
        // Passing true submits the query as if the user had pressed search.
        search.setQuery(query, true);
    }

    @Test
    public void timelineSearchesKeywordWithOrderAndSearchBox() throws Exception {
        start();
        // Default keyword "Dance music" in the device's language (en), held order (mixed).
        awaitIds(1L, 3L, 2L);
        assertEquals("ALICE", rowText(0, R.id.user_name));
        assertEquals("@alice", rowText(0, R.id.screen_name));
        assertEquals(DateTimeUtils.reformatDate("Mon Jan 01 10:00:00 +0000 2024"), rowText(0, R.id.created_at));
        assertEquals("Best dance music tonight", rowText(0, R.id.text));
        assertEquals("3", rowText(0, R.id.home_retweet_count));
        assertEquals("10", rowText(0, R.id.home_like_count));

        homeView(R.id.radio_recent_button).performClick();
        // Recent is newest first, and since the day of month equals the id this gives 3, 2, 1.
        awaitIds(3L, 2L, 1L);
        homeView(R.id.radio_popular_button).performClick();
        // Popular follows the like counts 50, 10 and 5; the chosen order is also saved to
        // preferences under ORDER_KEY.
        awaitIds(3L, 1L, 2L);
        assertEquals("popular", main.getPreferences().getString(HomeTweetFragment.ORDER_KEY, null));

        submit("deep HOUSE");
        // The mixed-case query still finds only eve's tweet.
        awaitIds(5L);
        assertEquals("Deep house all night", rowText(0, R.id.text));
    }

    @Test
    public void emptyShowsRetryAndPullOrRetrySearchesAgain() {
        start();
        awaitIds(1L, 3L, 2L);
        // No stored tweet mentions techno, so the search returns nothing and the empty view
        // appears with its retry button.
        submit("techno");
        TestSupport.settleUntil(() -> homeView(R.id.retry_button).isShown(), 10000);
        assertEquals(Arrays.asList(), ids());
        TextView empty = (TextView) homeView(R.id.empty_view);
        assertEquals(main.getString(R.string.common_list_empty), empty.getText().toString());
        assertTrue(empty.isShown());
        assertTrue(homeView(R.id.retry_button).isShown());

        TwitterCore.addTweets(tweet(6, "fay", "Sat", "Techno at dawn", "en", 0, 1));
        // Retry runs the current keyword again, which now matches tweet 6, added just before.
        homeView(R.id.retry_button).performClick();
        awaitIds(6L);
        assertFalse(homeView(R.id.retry_button).isShown());

        // A pull reloads after 3 seconds and stops the spinner.
        TwitterCore.addTweets(tweet(7, "gus", "Sun", "More techno", "en", 0, 1));
        TestSupport.pull(homeView(R.id.swipe_refresh_layout));
        // The list is unchanged straight after the pull because the reload has not run yet;
        // idleFor then advances the main looper past it.
        assertEquals(Arrays.asList(6L), ids());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        awaitIds(6L, 7L);
        assertFalse(home.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void pullOrLoginFailureAfterLeavingHomeDoesNothing() {
        start();
        awaitIds(1L, 3L, 2L);
        // The fragment is kept here because home is set to null below, so tearDown skips removing
        // it.
        HomeTweetFragment left = home;
        TestSupport.pull(homeView(R.id.swipe_refresh_layout));
        main.findViewById(R.id.main_featured).performClick();
        home = null;
        // The delayed reload comes due after the tab switch. The test passes if the spinner ends
        // off and neither the reload nor the later login failure throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(left.swipeRefreshLayout.isRefreshing());
        new SessionCallback(left).failure(new TwitterException("no guest session"));
    }

    @Test
    public void headerHidesPastTheTopAndShowsAgainAtTheTopOfAListThatNowFits() {
        start();
        awaitIds(1L, 3L, 2L);
        ListView list = home.getListView();
        // The scroll listener is read from AbsListView's private mOnScrollListener field, since
        // the list offers no getter for it.
        HeaderScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible 1, 2 visible, 3 in total: the top row has scrolled off, and the header and
        // radio menu are hidden after a 300 ms idle.
        scroll.onScroll(list, 1, 2, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, homeView(R.id.table_header).getVisibility());
        assertEquals(View.GONE, homeView(R.id.radio_menu).getVisibility());

        long now = SystemClock.uptimeMillis();
        // A touch down comes before the scroll back to row 0 with all 3 rows visible; the header
        // is expected back at once, without idling.
        scroll.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.onScroll(list, 0, 3, 3);
        assertEquals(View.VISIBLE, homeView(R.id.table_header).getVisibility());
        assertEquals(View.VISIBLE, homeView(R.id.radio_menu).getVisibility());
    }

    @Test
    public void failedSearchShowsErrorAndRetry() {
        start();
        awaitIds(1L, 3L, 2L);
        StringBuilder tooLong = new StringBuilder();
        // The loop stops at 84 repeats and 504 characters, the first length past 500; the expected
        // outcome is the err_msg_twitter_access01 toast and the empty view.
        while (tooLong.length() <= 500) {
            tooLong.append("dance ");
        }
        submit(tooLong.toString());
        TestSupport.settleUntil(() -> homeView(R.id.retry_button).isShown(), 10000);
        assertEquals(main.getString(R.string.err_msg_twitter_access01), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.common_list_empty), ((TextView) homeView(R.id.empty_view)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void searchCountFollowsScreenSize() {
        for (int i = 10; i < 60; i++) {
            // Fifty more matching tweets make 53 in all, so the row count is bounded by the search
            // count and is expected to equal AppConfig.levelHigh on an xlarge screen.
            TwitterCore.addTweets(tweet(i, "u" + i, "Mon", "dance music " + i, "en", 0, i));
        }
        start();
        TestSupport.settleUntil(() -> ids().size() == AppConfig.levelHigh, 10000);
    }

    @Test
    public void tappingRowShowsTweetAndUnknownIdShowsError() {
        start();
        awaitIds(1L, 3L, 2L);
        ListView list = home.getListView();
        // Under the mixed order, row 1 is bob's tweet 3.
        list.performItemClick(row(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is fed into a real TweetActivity, which looks up the tweet by the id
        // it carries.
        TweetActivity detail = Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
        ViewGroup frame = detail.findViewById(R.id.tweet_layout);
        // A single child means the tweet view has been added to the frame.
        TestSupport.settleUntil(() -> frame.getChildCount() == 1, 10000);
        assertTrue(texts(frame).contains("Dance music forever #dancemusic"));
        assertTrue(texts(frame).contains("@bob"));

        // Id 999 was never added, so the lookup fails and an alert appears; its positive button is
        // expected to finish the activity.
        TweetActivity unknown = Robolectric.buildActivity(TweetActivity.class,
                new Intent(main, TweetActivity.class).putExtra(TweetActivity.EXTRA_TWEET_ID, 999L)).setup().get();
        TestSupport.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.err_msg_twitter_access02), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Collects text depth-first from every TextView under the group, so nested layouts inside
        // the tweet view are searched too.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }

    /** A long press by touch on the row: the Block/Unblock menu opens, and no tweet after it. */
    private TextView blockButton(int position) {
        ListView list = home.getListView();
        // Turns the adapter position into a child index, because getChildAt counts only attached
        // rows, starting from the first visible one.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for twice the long-press timeout makes the list fire a long press
        // before UP is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog.findViewById(R.id.btn_block);
    }

    @Test
    public void blockAndUnblockAuthor() {
        start();
        awaitIds(1L, 3L, 2L);
        TextView block = blockButton(0);
        assertEquals(main.getString(R.string.block), block.getText().toString());
        block.performClick();
        String blocked = main.getString(R.string.blocked);
        // Blocking replaces the row text with the blocked string and hides the screen name, and
        // ContentDao records the blocked screen name.
        TestSupport.settleUntil(() -> blocked.equals(rowText(0, R.id.text)), 10000);
        assertEquals(null, rowText(0, R.id.screen_name));
        assertTrue(ContentDao.getBlockedScreenNames(main).contains("alice"));

        // A blocked row opens nothing.
        home.getListView().performItemClick(row(0), 0, 0);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // A second long press on the same row now offers Unblock instead.
        TextView unblock = blockButton(0);
        assertEquals(main.getString(R.string.unblock), unblock.getText().toString());
        unblock.performClick();
        TestSupport.settleUntil(() -> "Best dance music tonight".equals(rowText(0, R.id.text)), 10000);
        assertFalse(ContentDao.getBlockedScreenNames(main).contains("alice"));
    }

    @Test
    public void composeSendsKeywordAndTagWithPromotionOnCounterTurns() {
        start();
        View tweetButton = main.getActionBar().getCustomView().findViewById(R.id.actionbar_tweet);
        String tag = main.getString(R.string.home_default_hash_tag);
        String promo = main.getString(R.string.twitter_app_pr_msg);
        List<Boolean> promotions = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each click must start an ACTION_SEND intent. Its text either starts with the
            // promotion and tag or is exactly the genre name and tag.
            tweetButton.performClick();
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            promotions.add(text.startsWith(promo + "\n" + tag + "\n"));
            if (!text.startsWith(promo)) {
                // Texts that start with the promotion skip this check, because only their prefix
                // is tested above.
                assertEquals(AppConfig.getGenreName() + "\n" + tag, text);
            }
        }
        // The counter runs 0..5 and back to 0: the promotion goes out on 0 and 5.
        assertEquals(Arrays.asList(true, false, false, false, false, true, true), promotions);
    }
}
