/*
 * Robolectric tests for the featured tab, whose rows are keyword labels; tapping one runs a
 * YouTube search and, on success, opens the player tab with the videos found. The server from
 * YouTubeApiServer.start() holds three videos, two about techno and one about house music. Success
 * is read from the player list, the current tab and the keywords kept in main data. Failure is
 * read from the result extra of the ACTION_FEATURED_VIDEOS broadcast and from the tab staying as
 * it was.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.dralarel.dancenapp.R;
import stubserver.YouTubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeaturedTest {

    private static final long WAIT = 30000;

    private YouTubeApiServer youtube;
    private MainActivity main;
    private FeaturedFragment featured;

    @Before
    public void setUp() {
        // order is static; fixing it to relevance keeps every test's search under the same sort
        // order.
        PlayScheduleFragment.order = "relevance";
        youtube = YouTubeApiServer.start();
        youtube.addVideo("t1", "Techno warehouse set", "", "2021-01-01T00:00:00Z", 10, 1);
        youtube.addVideo("h1", "House music classics", "", "2020-01-01T00:00:00Z", 10, 1);
        // t2 mentions techno only in its description, so the Techno row returning t1 and t2 shows
        // that descriptions are searched too.
        youtube.addVideo("t2", "Detroit sounds", "old school techno", "2022-01-01T00:00:00Z", 10, 1);
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    private List<String> openFeaturedTab() {
        main = TestSupport.startApp();
        main.findViewById(R.id.main_featured).performClick();
        // Waits for the adapter to have rows, because the keyword list fills in after the tab
        // opens.
        TestSupport.settleUntil(() -> (featured = main.getFeaturedFragment()) != null
                && featured.getView() != null && featured.getListAdapter().getCount() > 0, WAIT);
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = featured.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are the label strings themselves, so the result is the on-screen label order.
            labels.add((String) adapter.getItem(i));
        }
        return labels;
    }

    private List<String> playerVideoIds() {
        // The player's fragment exists only once a search has succeeded, so this wait also
        // confirms success.
        TestSupport.settleUntil(() -> main.getScheduleFragment() != null
                && main.getScheduleFragment().getView() != null, WAIT);
        ListAdapter adapter = main.getScheduleFragment().getListAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((ContentValues) adapter.getItem(i)).getAsString("video_id"));
        }
        return ids;
    }

    @Test
    public void listsImportedKeywordsAndTapOpensPlayerWithFoundVideos() {
        assertEquals(Arrays.asList("House music", "Techno", "Trance music", "Drum and bass", "Dubstep", "Disco"),
                openFeaturedTab());

        ListView list = featured.getListView();
        // Position 1 is the Techno row.
        list.performItemClick(null, 1, 1);

        assertEquals(Arrays.asList("t1", "t2"), playerVideoIds());
        assertSame(ScreenType.PLAYER, MainActivity.currentTab);
        assertEquals("Techno", main.getMainData().getDefaultKeyword());
    }

    /** The row shows the device language's alias; the search goes by the English keyword. */
    @Test
    @Config(qualifiers = "ja")
    public void japaneseDeviceShowsAliasesAndSearchesByDefaultKeyword() {
        assertEquals(Arrays.asList("ハウス・ミュージック", "テクノ", "トランス", "ドラムンベース", "ダブステップ", "ディスコ"),
                openFeaturedTab());

        // Position 0 is House music, shown under its Japanese alias; only h1 has house music in
        // its title.
        featured.getListView().performItemClick(null, 0, 0);

        assertEquals(Arrays.asList("h1"), playerVideoIds());
        assertEquals("House music", main.getMainData().getDefaultKeyword());
        assertEquals("ハウス・ミュージック", main.getMainData().getAliasKeyword());
    }

    @Test
    public void failedSearchLeavesTheTabAsItWas() {
        List<String> before = openFeaturedTab();
        youtube.stop();
        // A one-element array lets the anonymous receiver hand the intent back, since inner
        // classes can capture only effectively final locals.
        Intent[] result = new Intent[1];
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter("dancenapp.ACTION_FEATURED_VIDEOS"));

        featured.getListView().performItemClick(null, 1, 1);
        TestSupport.settleUntil(() -> result[0] != null, WAIT);
        // Even after the broadcast has arrived, a short settle lets any UI reaction to it run
        // before the tab is checked for changes.
        TestSupport.settle(200);

        // With a default of true, a missing extra fails the assert; only an explicit false passes.
        assertEquals(false, result[0].getBooleanExtra("dancenapp.PARAM_RESULT", true));
        assertSame(ScreenType.FEATURED, MainActivity.currentTab);
        assertSame(featured, main.getFeaturedFragment());
        assertEquals(before.size(), featured.getListAdapter().getCount());
        assertNull(main.getScheduleFragment());
    }
}
