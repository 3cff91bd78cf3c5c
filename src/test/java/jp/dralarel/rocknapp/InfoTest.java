/*
 * Tests the Info tab against a local Wikipedia API server. setUp starts the server and the app,
 * and writes the server's URL into the English api row of tbl_wiki_site. It then reads back the
 * English web page base and the live info keywords, which the assertions need. It also registers a
 * handler activity for the web-search and plain-text share actions. Each test adds articles to the
 * server, opens the tab through openInfo, and checks the shown summary, reference and links, or
 * the intents that clicks start; tearDown stops the server.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.database.DatabaseManager;
import jp.dralarel.rocknapp.database.DatabaseMode;
import stubserver.WikipediaApiServer;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * A new server per test instance, started in setUp and stopped in tearDown; its apiUrl is
     * written into the database so the app's summary requests reach it.
     */
    private final WikipediaApiServer wiki = new WikipediaApiServer();
    private MainActivity main;
    /**
     * English web page base; the tests expect an article page to be this base followed by the
     * title, as in webUrl + "Techno".
     */
    private String webUrl;
    /**
     * English info keywords not marked deleted, in query order; the expected link texts are built
     * from them.
     */
    private final List<String> infoKeywords = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        wiki.start();
        main = TestSupport.startApp();
        // Points the app's wiki site at the local API; reads the page base and the info keywords.
        SQLiteDatabase db = DatabaseManager.open(main, DatabaseMode.WRITABLE);
        try {
            ContentValues api = new ContentValues();
            api.put("url", wiki.apiUrl());
            // Asserting that at least one row changed makes setUp fail at once when there is no
            // English api row to redirect.
            assertTrue(db.update("tbl_wiki_site", api, "type = ? AND language = ?", new String[]{"api", "en"}) > 0);
            try (Cursor c = db.rawQuery("SELECT url FROM tbl_wiki_site WHERE type = ? AND language = ?", new String[]{"web", "en"})) {
                c.moveToFirst();
                webUrl = c.getString(0);
            }
            try (Cursor c = db.rawQuery("SELECT keyword FROM tbl_keyword WHERE type = ? AND language = ? AND del_flg = 0", new String[]{"info", "en"})) {
                while (c.moveToNext()) {
                    infoKeywords.add(c.getString(0));
                }
            }
        } finally {
            // Closed in finally so the shared database handle is released even when an assertion
            // above throws.
            DatabaseManager.close();
        }
        // One handler activity per action, each with a DEFAULT-category filter, so intents for
        // these actions resolve in this test's package manager.
        for (String action : new String[]{Intent.ACTION_WEB_SEARCH, Intent.ACTION_SEND}) {
            ComponentName handler = new ComponentName("org.example.handler", "org.example.handler." + action);
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(handler);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // A send intent carrying the text/plain type only matches a filter that lists that
            // type, so ACTION_SEND gets it and web search does not.
            if (action.equals(Intent.ACTION_SEND)) {
                filter.addDataType("text/plain");
            }
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(handler, filter);
        }
    }

    @After
    public void tearDown() {
        wiki.stop();
    }

    /** Opens the Info tab for a featured playlist keyword (null: the default playlist), waits for the links. */
    private void openInfo(String featuredKeyword) {
        // The featured keyword is set on the main data before the click so the tab looks it up;
        // null leaves the default playlist state untouched.
        if (featuredKeyword != null) {
            main.getMainData().type = PlaylistType.FEATURED;
            main.getMainData().defaultKeyword = featuredKeyword;
        }
        main.findViewById(R.id.main_info).performClick();
        // The wait ends once the links view is visible with non-empty text, up to the 30000 limit;
        // the tests read title, body and reference only after this.
        TestSupport.settleUntil(() -> {
            TextView links = main.findViewById(R.id.info_links);
            return links != null && links.getVisibility() == View.VISIBLE && links.getText().length() > 0;
        }, 30000);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Drains any queued started intents first, so the one returned is the one this click started;
     * returns null if the click started nothing.
     */
    private Intent startedBy(View view) {
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        view.performClick();
        // Lets work the click posted run before the started intent is read.
        TestSupport.settle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void summaryAndRelatedLinksForPlaylistKeyword() {
        wiki.addArticle("House music", "House music is a genre of electronic dance music.");
        openInfo("house music");

        assertEquals("House music", text(R.id.wiki_title));
        assertEquals("House music is a genre of electronic dance music.", text(R.id.wiki_body));
        String reference = text(R.id.wiki_reference);
        // The reference must begin with the header string and name both the title and the web
        // base.
        assertTrue(reference, reference.startsWith(main.getString(R.string.wiki_reference_header)));
        assertTrue(reference, reference.contains("House music") && reference.contains(webUrl));

        TextView links = main.findViewById(R.id.info_links);
        Spanned spanned = (Spanned) links.getText();
        List<String> linked = new ArrayList<>();
        ClickableSpan last = null;
        // Spans come in getSpans order; with keywords "a" and "b" the expected texts are "House
        // music", "House music a", "House music b".
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            linked.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
            last = span;
        }
        // With no keywords the list would hold only the title, and the last span would not test a
        // keyword link.
        assertFalse(infoKeywords.isEmpty());
        List<String> expected = new ArrayList<>();
        expected.add("House music");
        for (String info : infoKeywords) {
            expected.add("House music " + info);
        }
        assertEquals(expected, linked);

        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // A span has no view of its own, so its onClick is called directly with the links view
        // after draining the queue as startedBy does.
        last.onClick(links);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The search query is the clicked link's full text.
        assertEquals(expected.get(expected.size() - 1), search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void unknownTitleShowsDefaultTitleAndNotFound() {
        // No article was added, so the lookup finds nothing and the default title, not-found body
        // and default reference are shown.
        openInfo(null);

        assertEquals(main.getString(R.string.wiki_default_keyword), text(R.id.wiki_title));
        assertEquals(main.getString(R.string.err_msg_not_found), text(R.id.wiki_body));
        assertEquals(main.getString(R.string.wiki_reference_default), text(R.id.wiki_reference));
        // Even without an article, the links still begin with the header and the default keyword.
        assertTrue(text(R.id.info_links).startsWith(main.getString(R.string.wiki_links_header)
                + " " + main.getString(R.string.wiki_default_keyword)));
    }

    @Test
    public void readMoreReferenceShareAndHomepage() {
        wiki.addArticle("Techno", "Techno is a genre of electronic dance music.");
        openInfo("Techno");

        // Read more opens InfoDetailActivity with the article URL, webUrl + title; webViewUrl then
        // builds that activity to check its WebView loads the same URL.
        Intent detail = startedBy(main.findViewById(R.id.wiki_read_more));
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(webUrl + "Techno", detail.getStringExtra(InfoDetailActivity.EXTRA_URL));
        assertEquals(webUrl + "Techno", webViewUrl(InfoDetailActivity.class, detail));

        // The reference opens a browser on the web base alone, not on the article page.
        Intent browser = startedBy(main.findViewById(R.id.wiki_reference));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(webUrl, browser.getDataString());
        // The same from a recreated screen.
        main = TestSupport.mainController.recreate().get();
        TestSupport.settle(100);
        assertEquals(webUrl, startedBy(main.findViewById(R.id.wiki_reference)).getDataString());

        // The menu button sits in the action bar's custom view and opens a dialog holding the
        // share and homepage buttons.
        main.getActionBar().getCustomView().findViewById(R.id.menu_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        Intent chooser = startedBy(menu.findViewById(R.id.btn_share_app));
        // The share intent is wrapped in a chooser; the real ACTION_SEND intent is its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=jp.dralarel.dancenapp\n"
                + main.getString(R.string.home_default_hash_tag), send.getStringExtra(Intent.EXTRA_TEXT));

        Intent homepage = startedBy(menu.findViewById(R.id.btn_homepage));
        assertEquals(IndexActivity.class.getName(), homepage.getComponent().getClassName());
        // The homepage button opens IndexActivity, which must load the site URL string.
        assertEquals(main.getString(R.string.APP_IDX_WEBSITE_URL), webViewUrl(IndexActivity.class, homepage));
    }

    @Test
    public void summaryFetchedOnceIsShownFromCacheWithServerGone() {
        wiki.addArticle("Techno", "Techno is a genre of electronic dance music.");
        openInfo("Techno");
        // Stopping the server and going to Home, then back, means the second open cannot reach the
        // server and must show what was kept from the first fetch.
        wiki.stop();
        main.findViewById(R.id.main_home).performClick();
        TestSupport.settle(200);

        openInfo("Techno");
        assertEquals("Techno", text(R.id.wiki_title));
        assertEquals("Techno is a genre of electronic dance music.", text(R.id.wiki_body));
    }

    /**
     * Builds and sets up the activity from the intent, takes the first child of its content frame
     * as the WebView, and returns the last URL the shadow recorded loading.
     */
    private static String webViewUrl(Class<? extends Activity> cls, Intent intent) {
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }
}
