/*
 * Checks the database side of the app under Robolectric: the first-start import of the raw CSV
 * files through SplashActivity, that a failed or empty import stores nothing and shows an error,
 * keyword alias and section-title lookups, and the 30-day maintenance that drops stale videos and
 * web cache. The helpers open the database through DatabaseManager around a single statement or
 * query and close it again each time. The settings preferences are read to see the init flag and
 * the maintenance dates.
 */
package jp.dralarel.rocknapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;

import com.android.volley.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.database.ContentDao;
import jp.dralarel.rocknapp.database.DatabaseManager;
import jp.dralarel.rocknapp.database.DatabaseMode;
import jp.dralarel.rocknapp.database.VideoDatabase;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    @Test
    public void firstStartImportsEveryCsvRowSetsFlagAndOpensMain() throws Exception {
        // A stale key is written first; the first start must clear the settings, so it is gone
        // afterwards.
        settings.edit().putString("stale", "x").commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start MainActivity finishes at once and starts the splash screen instead.
        assertTrue(first.isFinishing());
        assertFalse(settings.contains("stale"));
        Intent toSplash = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        Intent[] next = new Intent[1];
        // Waits up to 30000 ms until the splash starts its next activity, capturing that intent in
        // next[0].
        TestSupport.settleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(settings.getBoolean(AppConfig.DB_INIT_FLAG, false));

        // Each table must hold one row per CSV data row, and the progress bar counts every
        // imported row: its maximum is the sum of the three files' rows, and it ends full.
        int genres = csvRows(R.raw.genre), sites = csvRows(R.raw.wiki_site), keywords = csvRows(R.raw.keyword);
        assertEquals(genres, count("tbl_genre"));
        assertEquals(sites, count("tbl_wiki_site"));
        assertEquals(keywords, count("tbl_keyword"));
        ProgressBar bar = splash.findViewById(R.id.progressBar);
        assertEquals(genres + sites + keywords, bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());

        // With the flag now set, MainActivity stays open and starts nothing else.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedImportStoresNothingLeavesFlagUnsetAndShowsError() throws Exception {
        // Keywords of one keycode (en and ja) can't both be stored: the import stops half-way.
        execSql("CREATE UNIQUE INDEX one_per_code ON tbl_keyword (keycode)");
        assertInitFailed(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void failedGenreImportIsNotCommittedByTheTablesAfterIt() throws Exception {
        // Genres of one code (en and ja) can't both be stored; the wiki sites after them can.
        execSql("CREATE UNIQUE INDEX one_per_genre ON tbl_genre (genre_code)");
        // Genres are imported before the wiki sites, so an empty tbl_wiki_site shows that the
        // later tables did not commit on their own.
        assertInitFailed(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void emptyInitialDataFileFailsTheFirstStart() throws Exception {
        // Empty raw files alone must make the first start fail.
        assertInitFailed(Robolectric.buildActivity(EmptyDataSplash.class).setup().get());
    }

    @Test
    public void keywordsWithoutPartnerOrReferenceLanguageStillGetPartnersAndSectionTitles() throws Exception {
        // Keycode 1 has only an English row, and keycode 2 has both an English and a Japanese row,
        // all in category 7.
        execSql("INSERT INTO tbl_keyword (keycode, keyword, language, type, category_code) VALUES"
                + " (1, 'Acid house', 'en', 'featured', 7), (2, 'Ambient', 'en', 'featured', 7),"
                + " (2, 'アンビエント', 'ja', 'featured', 7)");
        // findCategoryName reads tbl_category, which this schema does not create: the test adds it.
        execSql("CREATE TABLE tbl_category (category_code INT, category_name TEXT, language TEXT)");
        execSql("INSERT INTO tbl_category VALUES (7, 'エレクトロニカ', 'ja')");

        // "Acid house" has no Japanese partner; "Ambient" has.
        List<ContentValues> rows = ContentDao.loadKeywordsByInitial(app, 'A', "ja");
        // The assertions expect Acid house first with no Japanese alias, then Ambient with its
        // Japanese partner as the alias.
        assertNull(rows.get(0).getAsString("dancenapp.cell_alias_keyword"));
        assertEquals("アンビエント", rows.get(1).getAsString("dancenapp.cell_alias_keyword"));
        rows = ContentDao.loadKeywordsWithCategory(app, null, null);
        // The first keyword row's section title is taken from the tbl_category row for category 7.
        assertEquals("エレクトロニカ", rows.get(0).getAsString("dancenapp.cell_section_title"));
    }

    /** The first start failed: nothing stored, no flag, and the error stays up until it is closed. */
    private void assertInitFailed(SplashActivity splash) throws Exception {
        // Waits for either a dialog or a started activity, so the wait ends as soon as the outcome
        // is known, not only after 30000 ms.
        TestSupport.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(splash).peekNextStartedActivity() != null, 30000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(settings.getBoolean(AppConfig.DB_INIT_FLAG, false));
        assertEquals(0, count("tbl_genre"));
        assertEquals(0, count("tbl_wiki_site"));
        assertEquals(0, count("tbl_keyword"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must show the init-failed message, and the splash stays open until OK is
        // tapped; 50 ms later it is finishing.
        assertEquals(app.getString(R.string.err_msg_init_failed), shadowOf(dialog).getMessage().toString());
        assertFalse(splash.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(50);
        assertTrue(splash.isFinishing());
    }

    /** A splash screen whose raw initial data files read empty. */
    public static class EmptyDataSplash extends SplashActivity {
        @Override
        public Context getApplicationContext() {
            Resources res = super.getResources();
            // A Resources object that shares the real assets, metrics and configuration but whose
            // openRawResource returns an empty stream for every id.
            Resources empty = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    return new ByteArrayInputStream(new byte[0]);
                }
            };
            // Only the application context is replaced, so raw files read through it come back
            // with zero bytes while the activity's own resources stay as they are.
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public Resources getResources() {
                    return empty;
                }
            };
        }
    }

    private void execSql(String sql) throws Exception {
        SQLiteDatabase db = DatabaseManager.open(app, DatabaseMode.WRITABLE);
        // Each call opens and closes the shared handle around one statement.
        db.execSQL(sql);
        DatabaseManager.close();
    }

    @Test
    public void maintenanceAfter30DaysDropsStaleVideosAndWebCache() throws Exception {
        TestSupport.startApp();
        // The services' first run records the date.
        assertEquals(0, daysSince(settings.getString("LAST_DB_MAINTAIN_DATE", "")));
        assertEquals(0, daysSince(settings.getString("LAST_WEB_MAINTAIN_DATE", "")));
        seedVideos();
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{}".getBytes("UTF-8");
        // The maximum TTLs keep the entry from ever expiring on its own, so only the maintenance
        // can remove it.
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        cache.put("http://cached.example/", entry);
        // Moving both dates 30 days back makes the next start run both maintenance passes.
        settings.edit().putString("LAST_DB_MAINTAIN_DATE", daysAgo(30))
                .putString("LAST_WEB_MAINTAIN_DATE", daysAgo(30)).commit();

        // The app is started again 30 days later.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(300);
        // Of the four seeded videos only fav and played remain, listed in video_id order.
        assertEquals(Arrays.asList("fav", "played"), videoIds());
        assertNull(cache.get("http://cached.example/"));
        assertEquals(0, daysSince(settings.getString("LAST_DB_MAINTAIN_DATE", "")));
        // Both dates are rewritten to the current day by the maintenance.
        assertEquals(0, daysSince(settings.getString("LAST_WEB_MAINTAIN_DATE", "")));
    }

    @Test
    public void maintenanceUnder30DaysChangesNothingUnlessForced() throws Exception {
        TestSupport.startApp();
        seedVideos();
        // 29 days is under the limit, so the restart below must leave the four videos and this
        // date untouched.
        String last = daysAgo(29);
        settings.edit().putString("LAST_DB_MAINTAIN_DATE", last).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(300);
        assertEquals(4, videoIds().size());
        assertEquals(last, settings.getString("LAST_DB_MAINTAIN_DATE", ""));

        // Forces the cleanup whatever the stored date is.
        MainDBService.requestMaintain(app);
        // The date is written once the cleanup is done.
        TestSupport.settleUntil(() -> !last.equals(settings.getString("LAST_DB_MAINTAIN_DATE", "")), 10000);
        assertEquals(Arrays.asList("fav", "played"), videoIds());
    }

    /** A played video, a favourite never played, a soft-deleted (failed) one and an unplayed one. */
    private void seedVideos() throws Exception {
        // Each write must report success; the four ids are played, fav, failed and unplayed.
        assertTrue(VideoDatabase.saveVideo(app, "played", video("played")));
        assertTrue(VideoDatabase.addFavorite(app, "fav", video("fav")));
        assertTrue(VideoDatabase.saveVideo(app, "failed", video("failed")));
        // failed is soft-deleted after saving, so its row stays in tbl_video until the maintenance
        // runs.
        assertTrue(VideoDatabase.markVideoDeleted(app, "failed"));
        ContentValues unplayed = video("unplayed");
        unplayed.put("played_count", 0);
        // unplayed gets a played_count of 0 through an update.
        assertTrue(VideoDatabase.updateVideo(app, "unplayed", unplayed));
        assertEquals(4, videoIds().size());
    }

    /** A video as the search results give it. */
    private static ContentValues video(String id) {
        ContentValues values = new ContentValues();
        values.put("video_id", id);
        values.put("title", "a video");
        return values;
    }

    private List<String> videoIds() {
        List<String> ids = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseManager.open(app, DatabaseMode.READABLE);
            // Ordered by video_id so the expected list is stable: fav sorts before played.
            try (Cursor c = db.rawQuery("SELECT video_id FROM tbl_video ORDER BY video_id", null)) {
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                }
            }
        } catch (InterruptedException e) {
            // An interrupted open fails the test instead of returning a partial list.
            throw new AssertionError(e);
        } finally {
            DatabaseManager.close();
        }
        return ids;
    }

    private int count(String table) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.open(app, DatabaseMode.READABLE);
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                // COUNT(*) always yields one row, so moveToFirst needs no check.
                c.moveToFirst();
                return c.getInt(0);
            }
        } finally {
            DatabaseManager.close();
        }
    }

    /** Data rows of a raw CSV: its non-blank lines after the header. */
    private int csvRows(int rawId) throws Exception {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(app.getResources().openRawResource(rawId), "UTF-8"))) {
            // Blank lines are dropped and one is subtracted for the header; for example a header,
            // 3 data lines and a trailing empty line give 4 - 1 = 3.
            return (int) reader.lines().filter(line -> !line.trim().isEmpty()).count() - 1;
        }
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Formatted with a fixed US locale, in the same yyyy-MM-dd HH:mm:ss form the tests write
        // into the settings.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    private static long daysSince(String date) throws Exception {
        assertFalse(date.isEmpty());
        // Compares the stored date with the current time formatted the same way.
        return jp.dralarel.util.DateTimeUtils.daysBetween(date, daysAgo(0));
    }
}
