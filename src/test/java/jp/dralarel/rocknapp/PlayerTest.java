/*
 * Tests the Player tab's player against a local YouTube API server. openPlayerTab registers the
 * videos, starts the app, opens the tab and waits for the list and a ready player. tap plays a
 * row, and settings sets the auto play, repeat and error-skip switches. runVideo advances the main
 * looper past one video's length. column reads each video's tbl_video state, and the last test
 * calls YouTubeSearchFetcher directly.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.database.DatabaseManager;
import jp.dralarel.rocknapp.database.DatabaseMode;
import jp.dralarel.rocknapp.search.YouTubeSearchFetcher;
import stubserver.YouTubeApiServer;

/**
 * The Player tab's player: the stand-in player's videos last 5 seconds of main-looper time, and
 * ids with characters a YouTube id never has (here '.') cannot be played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * A, B and C use only letters, digits, '_' and '-', while both GONE ids contain '.', so those
     * two fail to play.
     */
    private static final String A = "vidA_000001", B = "vidB-000002", C = "vidC_000003",
            GONE1 = "gone.000001", GONE2 = "gone.000002";

    private YouTubeApiServer api;
    private MainActivity main;
    /**
     * Set by openPlayerTab's wait condition and used by tap.
     */
    private ListView list;

    @Before
    public void setUp() {
        YouTubePlayerFragment.videoId = ""; // static, kept from an earlier test in this process
        api = YouTubeApiServer.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void tappedVideoPlaysIsRecordedAndCloseButtonHidesPlayer() {
        openPlayerTab(A, B);
        tap(1);
        // column returns -1 until B's row exists, so the wait ends only once the play has been
        // recorded with count 1.
        TestSupport.settleUntil(() -> column(B, "played_count") == 1, 10000);
        YouTubePlayerFragment player = main.getPlayerFragment();
        assertEquals(B, player.getCurrentVideoId());
        assertTrue(player.isPlaying());
        View frame = main.findViewById(R.id.player_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());

        // On another tab the player shrinks and offers its close button.
        main.findViewById(R.id.main_home).performClick();
        TestSupport.settle(200);
        View close = frame.findViewById(R.id.close_button);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        TestSupport.settle(100);
        // Close hides the frame and stops playback.
        assertEquals(View.GONE, frame.getVisibility());
        assertFalse(player.isPlaying());
    }

    @Test
    public void videoEndFollowsAutoPlayRepeatOrStops() {
        openPlayerTab(A, B);
        // Auto play on and repeat off: A's end moves on to B, the next row.
        settings(true, false, true);
        tap(0);
        TestSupport.settle(100);
        YouTubePlayerFragment player = main.getPlayerFragment();
        assertEquals(A, player.getCurrentVideoId());

        runVideo();
        assertEquals(B, player.getCurrentVideoId());
        assertTrue(player.isPlaying());

        // Repeat without auto play: B starts again and is still playing.
        settings(false, true, true);
        runVideo();
        assertEquals(B, player.getCurrentVideoId());
        assertTrue(player.isPlaying());

        // Neither set: B stays current but stops.
        settings(false, false, true);
        runVideo();
        assertEquals(B, player.getCurrentVideoId());
        assertFalse(player.isPlaying());
    }

    @Test
    public void autoPlayWithRepeatGoesOnAndWrapsFromLastToFirst() {
        openPlayerTab(A, B, C);
        settings(true, true, true);
        // Starting at B, the middle of three: the first end goes to C, the next wraps to A because
        // repeat is on.
        tap(1);
        TestSupport.settle(100);
        runVideo();
        assertEquals(C, main.getPlayerFragment().getCurrentVideoId());
        runVideo();
        assertEquals(A, main.getPlayerFragment().getCurrentVideoId());
        assertTrue(main.getPlayerFragment().isPlaying());
    }

    @Test
    public void pausedVideoResumesWhereItWasAndOneVideoWithAutoPlayRepeatEndsWithoutError() {
        openPlayerTab(A);
        tap(0);
        TestSupport.settle(100);
        // Paused 2000 ms into the 5000 ms video, then paused and resumed through the lifecycle;
        // the video ending after 3100 ms more shows it resumed rather than restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.getPlayerFragment().pausePlayer();
        TestSupport.mainController.pause().resume();
        TestSupport.settle(100);
        assertTrue(main.getPlayerFragment().isPlaying());
        // 3 of the video's 5 seconds were left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(main.getPlayerFragment().isPlaying());

        // With one video, auto play with repeat replays it; the absence of any toast shows no
        // error path was taken.
        settings(true, true, true);
        tap(0);
        TestSupport.settle(100);
        ShadowToast.reset();
        runVideo();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVideoIsReportedAndSkippedUntilNonePlayable() throws Exception {
        openPlayerTab(GONE1, A, GONE2);
        // GONE1 was played once before it was taken down.
        SQLiteDatabase db = DatabaseManager.open(main, DatabaseMode.WRITABLE);
        try {
            ContentValues row = new ContentValues();
            row.put("video_id", GONE1);
            row.put("played_count", 1);
            // Inserted after the list loads, so GONE1 has a row with played_count 1 before it
            // fails.
            db.insert("tbl_video", null, row);
        } finally {
            DatabaseManager.close();
        }
        tap(0);
        // With the switches as set by default, GONE1's failure marks its row deleted and moves
        // playback on to A.
        TestSupport.settleUntil(() -> column(GONE1, "del_flg") == 1, 10000);
        assertEquals(A, main.getPlayerFragment().getCurrentVideoId());

        // With auto play and repeat, A moves on to GONE2, which fails too: one playable is left.
        settings(true, true, true);
        runVideo();
        // The error toast must be the last one shown.
        assertEquals(main.getString(R.string.err_msg_video_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVideoStaysWhenErrorSkipIsOff() {
        openPlayerTab(A, GONE1, B);
        // With error skip off, tapping GONE1 at index 1 leaves no current video and nothing
        // playing, rather than moving on to B.
        settings(false, false, false);
        tap(1);
        TestSupport.settle(200);
        assertNull(main.getPlayerFragment().getCurrentVideoId());
        assertFalse(main.getPlayerFragment().isPlaying());
    }

    private void openPlayerTab(String... ids) {
        for (int i = 0; i < ids.length; i++) {
            // Each title starts with the genre name; publish days 01, 02, 03 follow the id order,
            // which works for up to nine ids since the day is a single digit.
            api.addVideo(ids[i], AppConfig.getGenreName() + " " + ids[i], "", "2020-01-0" + (i + 1) + "T00:00:00Z", 10, 1);
        }
        main = TestSupport.startApp();
        // Setting the counter to 0 keeps interstitials out of this test's tab switches.
        main.setInterstitialCounter(0); // static: no interstitial on this test's tab switches
        main.findViewById(R.id.main_player).performClick();
        TestSupport.settleUntil(() -> {
            list = (ListView) main.findViewById(android.R.id.list);
            // Waits for exactly ids.length rows and a ready player, up to the 20000 limit.
            return list != null && list.getCount() == ids.length && main.getPlayerFragment().isPlayerReady();
        }, 20000);
    }

    private void tap(int position) {
        // Passes a fresh row view, the position and its item id, as a real tap would give the item
        // click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Lets the playing video run to its end, then runs what follows. */
    private void runVideo() {
        // 5100 ms goes just past the 5 s video so its end fires; settle then lets the next step
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        TestSupport.settle(200);
    }

    /** Sets the switches of the Player tab's settings dialog. */
    private void settings(boolean autoPlay, boolean repeat, boolean errorSkip) {
        // Switches 01, 02 and 03 are auto play, repeat and error skip; the dialog is dismissed and
        // the app settled so later steps see the new settings.
        main.findViewById(R.id.settings_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.play_settings_switch01)).setChecked(autoPlay);
        ((Switch) dialog.findViewById(R.id.play_settings_switch02)).setChecked(repeat);
        ((Switch) dialog.findViewById(R.id.play_settings_switch03)).setChecked(errorSkip);
        dialog.dismiss();
        TestSupport.settle(50);
    }

    /**
     * Returns the named column of the video's row, or -1 when there is no row.
     * InterruptedException becomes an AssertionError so this can run inside settleUntil lambdas.
     */
    private int column(String videoId, String name) {
        SQLiteDatabase db;
        try {
            db = DatabaseManager.open(main, DatabaseMode.WRITABLE);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        try (Cursor c = db.rawQuery("SELECT " + name + " FROM tbl_video WHERE video_id = ?", new String[]{videoId})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            DatabaseManager.close();
        }
    }

    @Test
    public void searchAnsweredWithAnErrorWithoutDetailsFails() {
        api.failWith(503);
        // A 503 reply with no error details makes searchVideos return false.
        assertFalse(YouTubeSearchFetcher.searchVideos("key", "house", "relevance", null, 5L, new ArrayList<>()));
    }
}
