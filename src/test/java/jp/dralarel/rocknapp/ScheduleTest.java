/*
 * Tests the Player tab's video list, PlayScheduleFragment, against a local YouTube API server
 * seeded with five videos. setUp resets the fragment statics and seeds the server. openPlayerTab
 * starts the app, waits for the schedule fragment's view, then waits for the expected titles,
 * which titles reads from each adapter row. The tests cover the order radio buttons, query
 * submission, pull to refresh, failed searches, the radio menu hiding on scroll and the favorites
 * limit.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.dralarel.dancenapp.R;
import stubserver.YouTubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private YouTubeApiServer youtube;
    private MainActivity main;
    private PlayScheduleFragment schedule;

    @Before
    public void setUp() {
        // The fragments keep the query, order and video in static fields: start each test afresh.
        PlayScheduleFragment.query = AppConfig.getGenreName();
        PlayScheduleFragment.order = "relevance";
        PlayScheduleFragment.orderId = R.id.radio_standard_button;
        YouTubePlayerFragment.videoId = "";
        // The first three mention "dance music" in differing case, in title or description; v4 and
        // v5 do not. The last number sets rating order: v3 (60), then v2 (50), then v1 (10), while
        // date order is v2 (2023), v3 (2021), v1 (2020).
        youtube = YouTubeApiServer.start();
        youtube.addVideo("v1", "Dance music classics", "the old ones", "2020-01-01T00:00:00Z", 500, 10);
        youtube.addVideo("v2", "Night drive", "Dance Music for the road", "2023-05-01T00:00:00Z", 100, 50);
        youtube.addVideo("v3", "DANCE MUSIC live", "", "2021-06-01T00:00:00Z", 900, 60);
        youtube.addVideo("v4", "Jazz standards", "piano music", "2024-01-01T00:00:00Z", 50, 5);
        youtube.addVideo("v5", "House anthems", "club house", "2022-02-01T00:00:00Z", 70, 7);
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    /** Starts the app and opens the Player tab, waiting for the first search's rows. */
    private void openPlayerTab(String... expected) {
        main = TestSupport.startApp();
        main.findViewById(R.id.main_player).performClick();
        // Assigning inside the condition keeps re-reading the fragment until it exists and has a
        // view.
        TestSupport.settleUntil(() -> (schedule = main.getScheduleFragment()) != null && schedule.getView() != null, 10000);
        awaitRows(expected);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView list = schedule.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.schedule_title)).getText().toString());
        }
        return titles;
    }

    private void awaitRows(String... expected) {
        // Waits until the titles equal the expected list exactly, in order, up to the 15000 limit.
        TestSupport.settleUntil(() -> titles().equals(Arrays.asList(expected)), 15000);
    }

    private void submitQuery(String text) {
        ((SearchView) main.getActionBar().getCustomView().findViewById(R.id.search_view)).setQuery(text, true);
    }

    @Test
    public void searchesByQueryAndOrderRefreshesAndKeepsListOnFailure() {
        openPlayerTab("Dance music classics", "Night drive", "DANCE MUSIC live");

        // A new order is saved and searched again.
        schedule.getView().findViewById(R.id.radio_recent_button).performClick();
        // The order is stored as the API order value along with the chosen radio id.
        assertEquals("date", main.getPreferences().getString(PlayScheduleFragment.CURRENT_ORDER_KEY, null));
        assertEquals(R.id.radio_recent_button, main.getPreferences().getInt(PlayScheduleFragment.CURRENT_ORDER_ID_KEY, 0));
        awaitRows("Night drive", "DANCE MUSIC live", "Dance music classics");

        schedule.getView().findViewById(R.id.radio_popular_button).performClick();
        awaitRows("DANCE MUSIC live", "Night drive", "Dance music classics");
        assertEquals("rating", main.getPreferences().getString(PlayScheduleFragment.CURRENT_ORDER_KEY, null));

        // The search box's query, in the chosen order.
        submitQuery("house");
        awaitRows("House anthems");

        // A pull searches again after two seconds and finds what the catalogue has gained.
        youtube.addVideo("v6", "House party", "", "2019-01-01T00:00:00Z", 10, 99);
        TestSupport.pull(schedule.getView().findViewById(R.id.swipe_refresh_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitRows("House party", "House anthems");

        // With the server gone the search fails: loading ends and the list stays as it was.
        youtube.stop();
        submitQuery("jazz");
        View list = schedule.getListView();
        // A list alpha of 0.7 marks loading; it returns to 1.0 when the failed search ends.
        assertEquals(0.7f, list.getAlpha(), 0.001f);
        TestSupport.settleUntil(() -> list.getAlpha() == 1.0f, 15000);
        assertEquals(Arrays.asList("House party", "House anthems"), titles());
    }

    @Test
    public void pullThenLeavingTheTabReloadsNothing() {
        openPlayerTab("Dance music classics", "Night drive", "DANCE MUSIC live");
        // The fragment's refresh layout field, read directly so it can be checked after leaving
        // the tab.
        SwipeRefreshLayout swipe = schedule.refreshLayout;
        TestSupport.pull(swipe);
        main.findViewById(R.id.main_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The delayed reload's time passes with the tab gone, and the layout must not be left
        // refreshing.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchMenuHidesPastTheTopAndShowsAgainAtTheTopOfAListThatNowFits() {
        openPlayerTab("Dance music classics", "Night drive", "DANCE MUSIC live");
        ListView list = schedule.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.settle(100);
        main.getPlayerFragment().pausePlayer();
        TestSupport.settle(100);
        // A paused video can be played again, so the menu may open; scrolled down, it closes.
        MenuScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        View menu = schedule.getView().findViewById(R.id.radio_menu);
        scrollTo(list, scroll, 1);
        // First visible row 1, two visible of three: past the top; 300 ms lets the menu finish
        // hiding.
        scroll.onScroll(list, 1, 2, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, menu.getVisibility());

        // Back at the top, where all three rows now fit, it opens again.
        scrollTo(list, scroll, 0);
        // First row 0 with all three of three visible: the whole list fits, so the menu shows.
        scroll.onScroll(list, 0, 3, 3);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** A finger scroll of the list to the given first row, up to the scroll callback. */
    private static void scrollTo(ListView list, MenuScrollListener scroll, int position) {
        // Selects the row, settles, then sends the touch-scroll state and an ACTION_DOWN at (100,
        // 100) through the listener, as the start of a finger drag.
        list.setSelection(position);
        TestSupport.settle(50);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        long now = SystemClock.uptimeMillis();
        scroll.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }

    @Test
    public void addsToFavoritesOnceAndAtMostFifty() {
        openPlayerTab("Dance music classics", "Night drive", "DANCE MUSIC live");
        Context context = main.getApplicationContext();
        // Opens the database file directly, outside DatabaseManager, to seed and query while the
        // app runs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath(AppConfig.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // 48 favourites already, the last one at play_order 60.
        for (int i = 1; i <= 48; i++) {
            ContentValues seed = new ContentValues();
            seed.put("video_id", "seed" + i);
            seed.put("title", "seed " + i);
            // The last seed sits at play_order 60, so a new favorite gets max + 1 = 61, not count
            // + 1 = 49.
            seed.put("play_order", i == 48 ? 60 : i);
            seed.put("favorite_flg", 1);
            db.insert("tbl_video", null, seed);
        }

        clickAdd(0);
        Cursor c = db.rawQuery("SELECT favorite_flg, play_order, title FROM tbl_video WHERE video_id = ?", new String[]{"v1"});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals(61, c.getInt(1));
        assertEquals("Dance music classics", c.getString(2));
        c.close();

        // Adding v1 again is rejected as already present.
        clickAdd(0);
        assertEquals(main.getString(R.string.err_msg_already_exist), ShadowToast.getTextOfLatestToast());

        // 48 seeds plus v1 and v2 make 50; v3 would be the 51st and is refused.
        clickAdd(1); // the 50th
        clickAdd(2);
        assertEquals(main.getString(R.string.err_msg_over_max_limit), ShadowToast.getTextOfLatestToast());
        // Exactly 50 favorites remain after the refused add.
        assertEquals(50, db.rawQuery("SELECT video_id FROM tbl_video WHERE favorite_flg = 1", null).getCount());
        db.close();
    }

    private void clickAdd(int position) {
        ShadowToast.reset();
        ListView list = schedule.getListView();
        list.getAdapter().getView(position, null, list).findViewById(R.id.schedule_add_favorite).performClick();
        // Gives the add time to finish and show its toast.
        TestSupport.settle(300);
    }
}
