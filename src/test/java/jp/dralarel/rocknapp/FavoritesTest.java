/*
 * Robolectric tests for the favourites tab. Each test launches the app against a YouTubeApiServer
 * holding videos a, b and c, and tests that need rows write them straight into tbl_video with
 * seed(). The tab is then driven by clicks and synthetic touches. Results are read three ways: row
 * titles rebuilt through the list adapter, the enabled state of action-bar buttons, and a fresh
 * SQL query for the stored favourite order after edits. Most checks poll through
 * TestSupport.settleUntil because list loads and database writes finish after the triggering click
 * returns.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.dralarel.common.view.SortableListView;
import jp.dralarel.dancenapp.R;
import stubserver.YouTubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Upper bound handed to every TestSupport.settleUntil call in this class.
     */
    private static final long WAIT = 30000;

    private YouTubeApiServer youtube;
    private MainActivity main;
    private FavoritesFragment favorites;

    @Before
    public void setUp() {
        // actionMode is static, so a mode left by an earlier test, such as edit mode, would
        // otherwise carry over into this one.
        FavoritesFragment.actionMode = ActionMode.DEFAULT;
        youtube = YouTubeApiServer.start();
        // Only a, b and c are served; seed() also writes d, which shows up only in the history
        // list.
        youtube.addVideo("a", "Alpha", "", "2020-01-01T00:00:00Z", 1, 1);
        youtube.addVideo("b", "Bravo", "", "2020-01-01T00:00:00Z", 1, 1);
        youtube.addVideo("c", "Charlie", "", "2020-01-01T00:00:00Z", 1, 1);
        main = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    /** Favourites in play_order b, a, c; history newest first d, c, a. */
    private void seed() {
        // Bravo is the only row with played_count 0 and is the one absent from the expected
        // history list; d has favorite_flg 0 and so is absent from the favourites list.
        SQLiteDatabase db = openDb();
        insert(db, "a", "Alpha", 1, 2, 1, "2024-01-01 10:00:00");
        insert(db, "b", "Bravo", 1, 1, 0, "2024-01-03 10:00:00");
        insert(db, "c", "Charlie", 1, 3, 2, "2024-01-02 10:00:00");
        insert(db, "d", "Delta", 0, 0, 1, "2024-01-04 10:00:00");
        db.close();
    }

    private SQLiteDatabase openDb() {
        // Opens the app's own database file directly, outside the app's helper. Every caller
        // closes it, and reopening on each call lets a poll see whatever the app has written
        // since.
        return SQLiteDatabase.openDatabase(main.getDatabasePath(AppConfig.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    private static void insert(SQLiteDatabase db, String id, String title, int fav, int order, int played, String date) {
        ContentValues v = new ContentValues();
        v.put("video_id", id);
        v.put("title", title);
        v.put("favorite_flg", fav);
        v.put("play_order", order);
        v.put("played_count", played);
        v.put("update_date", date);
        db.insert("tbl_video", null, v);
    }

    private List<String> favoritesInDb() {
        SQLiteDatabase db = openDb();
        // Only flagged rows, ordered by play_order, so the result is the stored favourite order
        // that edit-mode drags and removals must update.
        Cursor c = db.rawQuery("SELECT video_id FROM tbl_video WHERE favorite_flg = 1 ORDER BY play_order", null);
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        db.close();
        return ids;
    }

    private void openFavoritesTab() {
        main.findViewById(R.id.main_favorites).performClick();
        // The condition also assigns favorites, because the fragment exists only after the tab
        // click has been processed.
        TestSupport.settleUntil(() -> (favorites = main.getFavoritesFragment()) != null
                && favorites.getView() != null && favorites.videos != null, WAIT);
    }

    private SortableListView list() {
        return (SortableListView) favorites.getListView();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row each time, so checkbox and button
        // states come from the adapter's data rather than from an on-screen child.
        return list().getAdapter().getView(position, null, list());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    private void awaitTitles(String... expected) {
        // Polls because a reload after a tab or radio click finishes later than the click returns.
        TestSupport.settleUntil(() -> titles().equals(Arrays.asList(expected)), WAIT);
    }

    private View actionBarView(int id) {
        // The tab's buttons live in the action bar's custom view, not in the fragment layout.
        return main.getActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void showsFavoritesByOrderHistoryNewestFirstAndEmptyView() {
        // Opened before seeding, so the first load sees an empty table and must show the empty
        // view.
        openFavoritesTab();
        View empty = favorites.getView().findViewById(R.id.empty_view);
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        seed();
        // The history radio click reloads the list after the direct database writes, so the seeded
        // rows appear.
        favorites.getView().findViewById(R.id.radio_history_button).performClick();
        awaitTitles("Delta", "Charlie", "Alpha");
        assertEquals(View.GONE, empty.getVisibility());
        assertFalse(actionBarView(R.id.edit_button).isEnabled());

        favorites.getView().findViewById(R.id.radio_favorites_button).performClick();
        awaitTitles("Bravo", "Alpha", "Charlie");
        assertTrue(actionBarView(R.id.edit_button).isEnabled());
    }

    @Test
    public void playsTickedRowsInThePlayerTab() {
        seed();
        openFavoritesTab();
        awaitTitles("Bravo", "Alpha", "Charlie");
        View play = actionBarView(R.id.play_button);

        // Nothing ticked: Play stays off and a click sends nothing.
        assertFalse(play.isEnabled());
        play.performClick();
        // A null next service shows that clicking the disabled button queued nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // The all box ticks every row and turns Play on; unticking turns it off again.
        CheckBox all = (CheckBox) actionBarView(R.id.all_checkbox);
        all.setChecked(true);
        assertTrue(play.isEnabled());
        // Row 2 is Charlie; the all box ticks it like every other row.
        assertTrue(((CheckBox) row(2).findViewById(R.id.item_checkbox)).isChecked());
        all.setChecked(false);
        assertFalse(play.isEnabled());

        // Item clicks toggle a row's tick: rows 0 and 2 are Bravo and Charlie, so the player
        // receives b and then c, in list order.
        list().performItemClick(row(0), 0, 0);
        list().performItemClick(row(2), 2, 2);
        assertTrue(((CheckBox) row(2).findViewById(R.id.item_checkbox)).isChecked());
        assertTrue(play.isEnabled());
        play.performClick();

        TestSupport.settleUntil(() -> main.getScheduleFragment() != null
                && main.getScheduleFragment().getView() != null, WAIT);
        ListAdapter videos = main.getScheduleFragment().getListAdapter();
        assertEquals(2, videos.getCount());
        assertEquals("b", ((ContentValues) videos.getItem(0)).getAsString("video_id"));
        assertEquals("c", ((ContentValues) videos.getItem(1)).getAsString("video_id"));
        // isFavorites marks that the player list came from this tab.
        assertTrue(main.getMainData().isFavorites());
    }

    @Test
    public void failedLookupShowsNotFoundAndStays() {
        seed();
        openFavoritesTab();
        awaitTitles("Bravo", "Alpha", "Charlie");
        // Stopping the server before Play makes the video lookup fail; the toast is reset so the
        // assert reads only the toast this failure raises.
        youtube.stop();
        ShadowToast.reset();
        list().performItemClick(row(1), 1, 1);
        actionBarView(R.id.play_button).performClick();

        View progress = favorites.getView().findViewById(R.id.progress);
        // Checked straight after the click, before any settle, because the lookup is still
        // running.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.settleUntil(() -> progress.getVisibility() == View.GONE, WAIT);
        assertEquals(main.getString(R.string.err_msg_not_found), ShadowToast.getTextOfLatestToast());
        assertSame(ScreenType.FAVORITES, MainActivity.currentTab);
        // No schedule fragment shows that the player tab never opened.
        assertNull(main.getScheduleFragment());
    }

    @Test
    public void editDragsToReorderRemovesAndReturnsToSelection() {
        seed();
        openFavoritesTab();
        awaitTitles("Bravo", "Alpha", "Charlie");
        Button edit = (Button) actionBarView(R.id.edit_button);

        // Edit mode swaps each row's checkbox for a remove button and makes the list sortable.
        edit.performClick();
        assertEquals(main.getString(R.string.button_edit_done_text), edit.getText().toString());
        assertTrue(list().getSortable());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_remove_button).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.item_checkbox).getVisibility());

        // Drag the first row onto the third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Moving row 0 (Bravo) onto row 2 puts it last. The on-screen list changes at once, while
        // the stored play_order is only polled for.
        drag(list().getChildAt(0), list().getChildAt(2));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles());
        TestSupport.settleUntil(() -> favoritesInDb().equals(Arrays.asList("a", "c", "b")), WAIT);

        // Removing a row clears its favourite flag.
        row(1).findViewById(R.id.item_remove_button).performClick();
        // At this point row 1 is Charlie, so the list and the stored favourites keep a and b.
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles());
        TestSupport.settleUntil(() -> favoritesInDb().equals(Arrays.asList("a", "b")), WAIT);

        // A second click leaves edit mode and restores the checkboxes.
        edit.performClick();
        assertEquals(main.getString(R.string.button_edit_text), edit.getText().toString());
        assertFalse(list().getSortable());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_checkbox).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.item_remove_button).getVisibility());
    }

    private void drag(View from, View to) {
        // x stays at a quarter of the row width so the gesture only moves vertically; the y values
        // are the vertical centres of the two rows.
        float x = from.getWidth() / 4f;
        float y0 = from.getTop() + from.getHeight() / 2f;
        float y1 = to.getTop() + to.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // A single MOVE jumps straight to the target centre, timed 50 after DOWN, with UP at 100.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }
}
