/*
 * Runs YouTube searches, video lookups, wiki summaries and cache maintenance on the IntentService
 * worker thread. Each job is started by a static helper that packs its parameters into an intent
 * aimed at this service. onHandleIntent dispatches on the intent's action to a handler. The
 * handler calls a fetcher and answers with a local broadcast that always carries a PARAM_RESULT
 * flag and carries data extras only on success. onCreate also checks whether the 30-day cache
 * clear is due, using a date kept in the "settings" preferences.
 */
package jp.dralarel.rocknapp;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.dralarel.common.log.DefaultLogHandler;
import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.search.WikiSummaryFetcher;
import jp.dralarel.rocknapp.search.YouTubeSearchFetcher;
import jp.dralarel.rocknapp.search.YouTubeVideoFetcher;
import jp.dralarel.util.DateTimeUtils;
import jp.dralarel.util.LocaleUtils;
import jp.dralarel.util.StringSanitizer;

public class MainWebService extends IntentService {
    private static final String TAG             = MainWebService.class.getSimpleName();

    /**
     * Extra key for the API key; it is derived from the class name, so the request helpers and the
     * handlers must both use this constant.
     */
    private static final String YOUTUBE_BROWSER_KEY = MainWebService.TAG + ".YOUTUBE_BROWSER_KEY";

    /**
     * Every handler sends its reply through this one broadcaster, so replies stay inside the app
     * process.
     */
    private final IntentBroadcaster broadcaster = new IntentBroadcaster(this);

    public MainWebService() {
        super(TAG);
    }

    private void setUpLogger() {
        // ログ出力ハンドラ
        Logger.setHandler(new DefaultLogHandler());
    }

    /**
     * Asks for a forced maintenance run; onHandleIntent maps this action to
     * runMaintenanceIfDue(true), which skips the 30-day check.
     */
    public static void startMaintenance(Context context) {
        Intent localIntent = new Intent(context, MainWebService.class);
        localIntent.setAction("dancenapp.ACTION_MAINTAIN");
        context.startService(localIntent);
    }

    /**
     * Only the default keyword is sent here, so handleWikiSummary falls back to the alias or the
     * generic summary only when this keyword is null or empty.
     */
    public static void requestWikiSummary(Context context, String defaultKeyword) {
        Logger.debug(TAG, String.format("requestWikiSummary(context, keyword=%s)", defaultKeyword));
        Intent localIntent = new Intent(context, MainWebService.class);
        localIntent.setAction("dancenapp.ACTION_REQUEST_WIKI_SUMMARY");
        localIntent.putExtra("dancenapp.PARAM_DEFAULT_KEYWORD", defaultKeyword);
        context.startService(localIntent);
    }

    public static void requestFeaturedVideos(Context context, String apiKey, ContentValues cellData, String order) {
        Intent localIntent = new Intent(context, MainWebService.class);
        localIntent.setAction("dancenapp.ACTION_FEATURED_VIDEOS");

        // The cell's keywords are read here on the caller's side, so the service only ever sees
        // plain string extras.
        String defaultKeyword = cellData.getAsString("dancenapp.cell_default_keyword");
        String aliasKeyword = cellData.getAsString("dancenapp.cell_alias_keyword");
        localIntent.putExtra(YOUTUBE_BROWSER_KEY, apiKey);
        localIntent.putExtra("dancenapp.PARAM_DEFAULT_KEYWORD", defaultKeyword);
        localIntent.putExtra("dancenapp.PARAM_ALIAS_KEYWORD", aliasKeyword);
        localIntent.putExtra("dancenapp.PARAM_ORDER", order);
        context.startService(localIntent);
    }

    public static void requestScheduledVideos(Context context, String apiKey, String keyword, String order) {
        Intent localIntent = new Intent(context, MainWebService.class);
        localIntent.setAction("dancenapp.ACTION_SCHEDULED_VIDEOS");
        localIntent.putExtra(YOUTUBE_BROWSER_KEY, apiKey);
        localIntent.putExtra("dancenapp.PARAM_DEFAULT_KEYWORD", keyword);
        localIntent.putExtra("dancenapp.PARAM_ORDER", order);
        context.startService(localIntent);
    }

    /**
     * The ID list travels as a string ArrayList extra, which handleFavoriteVideos reads back with
     * getStringArrayListExtra.
     */
    public static void requestFavoriteVideos(Context context, String apiKey, ArrayList<String> videoIds) {
        Intent localIntent = new Intent(context, MainWebService.class);
        localIntent.setAction("dancenapp.ACTION_FAVORITE_VIDEOS");
        localIntent.putExtra(YOUTUBE_BROWSER_KEY, apiKey);
        localIntent.putExtra("dancenapp.PARAM_VIDEO_IDS", videoIds);
        context.startService(localIntent);
    }

    private void handleFeaturedVideos(Intent intent) {
        String apiKey = intent.getStringExtra(YOUTUBE_BROWSER_KEY);
        String defaultKeyword = intent.getStringExtra("dancenapp.PARAM_DEFAULT_KEYWORD");
        String aliasKeyword = intent.getStringExtra("dancenapp.PARAM_ALIAS_KEYWORD");
        // Only the search query uses the cleaned keyword; the reply echoes the raw default and
        // alias keywords, so receivers can match the reply to the keywords they asked for.
        String keyword = StringSanitizer.collapseSeparators(defaultKeyword);
        String order = intent.getStringExtra("dancenapp.PARAM_ORDER");
        String country2 = LocaleUtils.getCountry2();
        // The search asks for at most 20 results, restricted to the country code of the device
        // locale.
        final Long maxResults = 20L;

        ArrayList<ContentValues> resultsList = new ArrayList<>();
        // The fetcher fills resultsList in place, and the boolean it returns decides whether that
        // list is broadcast.
        boolean result = YouTubeSearchFetcher.searchVideos(apiKey, keyword, order, country2, maxResults, resultsList);
        Intent broadcast = new Intent("dancenapp.ACTION_FEATURED_VIDEOS");
        broadcast.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_WEB");
        broadcast.putExtra("dancenapp.PARAM_RESULT", result);
        // On failure the reply holds only the service type and PARAM_RESULT=false, so receivers
        // must check the flag before reading any payload extras.
        if (result) {
            broadcast.putExtra("dancenapp.PARAM_DEFAULT_KEYWORD", defaultKeyword);
            broadcast.putExtra("dancenapp.PARAM_ALIAS_KEYWORD", aliasKeyword);
            broadcast.putExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", resultsList);
        }
        broadcaster.broadcast(broadcast);
    }

    /**
     * The last run date is kept in the "settings" preferences. A forced call runs maintenance and
     * stamps today's date. Otherwise it runs only when the stored date is 30 or more days old:
     * stored 30 days ago gives diff 30 and a run; 29 days gives no run and leaves the old date, so
     * the count keeps going from the last real run. A missing date is only stamped, so the first
     * launch clears nothing. Any exception is logged and swallowed.
     */
    private void runMaintenanceIfDue(boolean force) {
        try {
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            String today = DateTimeUtils.getCurrentDateTime();
            String lastDate = settings.getString("LAST_WEB_MAINTAIN_DATE", "");

            if (force) {
                Logger.verbose(TAG, "force execute maintenance.");
                runMaintenance();

                settings.edit().putString("LAST_WEB_MAINTAIN_DATE", today).apply();
            } else if (!lastDate.isEmpty()) {
                long diff = DateTimeUtils.daysBetween(lastDate, today);
                // The date is rewritten only after a run, never on a skipped check.
                if (diff >= 30) { // 前回より30日以上経過
                    Logger.verbose(TAG, "execute maintenance.");
                    runMaintenance();

                    settings.edit().putString("LAST_WEB_MAINTAIN_DATE", today).apply();
                }
            } else { // date is empty
                // The first time, the date is only recorded, which starts the 30-day count.
                settings.edit().putString("LAST_WEB_MAINTAIN_DATE", today).apply();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Clears the shared request queue's cache; a failure is only logged as a warning, so the
     * caller still stamps the date.
     */
    private void runMaintenance() {
        try {
            AppController.getInstance().getRequestQueue().getCache().clear();
        } catch (Exception e) {
            Logger.warning(TAG, e.getMessage());
        }
    }

    /**
     * Same flow as handleFeaturedVideos but without an alias keyword, answered under the
     * scheduled-videos action.
     */
    private void handleScheduledVideos(Intent intent) {
        String apiKey = intent.getStringExtra(YOUTUBE_BROWSER_KEY);
        String defaultKeyword = intent.getStringExtra("dancenapp.PARAM_DEFAULT_KEYWORD");
        String keyword = StringSanitizer.collapseSeparators(defaultKeyword);
        String order = intent.getStringExtra("dancenapp.PARAM_ORDER");
        String country2 = LocaleUtils.getCountry2();
        final Long maxResults = 20L;

        ArrayList<ContentValues> resultsList = new ArrayList<>();
        boolean result = YouTubeSearchFetcher.searchVideos(apiKey, keyword, order, country2, maxResults, resultsList);
        Intent broadcast = new Intent("dancenapp.ACTION_SCHEDULED_VIDEOS");
        broadcast.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_WEB");
        broadcast.putExtra("dancenapp.PARAM_RESULT", result);
        if (result) {
            broadcast.putExtra("dancenapp.PARAM_DEFAULT_KEYWORD", defaultKeyword);
            broadcast.putExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", resultsList);
        }
        broadcaster.broadcast(broadcast);
    }

    /**
     * Looks up details for the given IDs instead of searching; the results list is broadcast only
     * when the fetcher reports success.
     */
    private void handleFavoriteVideos(Intent intent) {
        String apiKey = intent.getStringExtra(YOUTUBE_BROWSER_KEY);
        ArrayList<String> ids = intent.getStringArrayListExtra("dancenapp.PARAM_VIDEO_IDS");

        ArrayList<ContentValues> resultsList = new ArrayList<>();
        boolean result = YouTubeVideoFetcher.fetchVideoDetailsByIds(apiKey, ids, resultsList);

        Intent broadcast = new Intent("dancenapp.ACTION_FAVORITE_VIDEOS");
        broadcast.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_WEB");
        broadcast.putExtra("dancenapp.PARAM_RESULT", result);
        if (result) {
            broadcast.putExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", resultsList);
        }
        broadcaster.broadcast(broadcast);
    }

    /**
     * Fetches one video's info for the locale's country into a ContentValues; on success the reply
     * repeats the video ID and pulls out the title so receivers need not unpack the values.
     */
    private void handleVideoInfo(Intent intent) {
        String apiKey = intent.getStringExtra(YOUTUBE_BROWSER_KEY);
        String videoId = intent.getStringExtra("dancenapp.PARAM_VIDEO_ID");
        String region = LocaleUtils.getCountry2();

        ContentValues cv = new ContentValues();
        boolean ret = YouTubeVideoFetcher.fetchVideoInfo(apiKey, videoId, region, cv);

        Intent broadcast = new Intent("dancenapp.ACTION_RESPONSE_VIDEO_INFO");
        broadcast.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_WEB");
        broadcast.putExtra("dancenapp.PARAM_RESULT", ret);
        if (ret) {
            String title = cv.getAsString("title");
            broadcast.putExtra("dancenapp.PARAM_VIDEO_ID", videoId);
            broadcast.putExtra("dancenapp.PARAM_VIDEO_TITLE", title);
            broadcast.putExtra("dancenapp.PARAM_VIDEO_INFO", cv);
        }
        broadcaster.broadcast(broadcast);
    }

    /**
     * Prefers a non-empty default keyword, then a non-empty alias. With neither, it loads the
     * generic summary. The fetcher sends its own replies through the shared broadcaster.
     */
    private void handleWikiSummary(Intent intent) {
        // Gets data from the incoming Intent
        String defaultKeyword = intent.getStringExtra("dancenapp.PARAM_DEFAULT_KEYWORD");
        String aliasKeyword = intent.getStringExtra("dancenapp.PARAM_ALIAS_KEYWORD");

        if (defaultKeyword != null && !defaultKeyword.isEmpty()) {
            WikiSummaryFetcher.loadSummaryFor(getApplicationContext(), broadcaster, defaultKeyword);
        } else if (aliasKeyword != null && !aliasKeyword.isEmpty()) {
            WikiSummaryFetcher.loadSummaryFor(getApplicationContext(), broadcaster, aliasKeyword);
        } else {
            WikiSummaryFetcher.loadSummary(getApplicationContext(), broadcaster);
        }
    }

    @SuppressWarnings("DuplicateStringLiteralInspection")
    @Override
    public void onCreate() {
        // Logging is set up before the maintenance check so that check can log. IntentService
        // creates a fresh instance after each drained queue, so the check runs again on later
        // requests.
        super.onCreate();

        setUpLogger();

        // 定期メンテ処理を実施
        runMaintenanceIfDue(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread one intent at a time. A null intent, a null
     * action or an unlisted action does nothing, and no reply is sent.
     */
    @SuppressWarnings("DuplicateStringLiteralInspection")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                Logger.debug(TAG, String.format("handle intent action=%s", action));
                switch (action) {
                    case "dancenapp.ACTION_FEATURED_VIDEOS":
                        handleFeaturedVideos(intent);
                        break;
                    case "dancenapp.ACTION_SCHEDULED_VIDEOS":
                        handleScheduledVideos(intent);
                        break;
                    case "dancenapp.ACTION_FAVORITE_VIDEOS":
                        handleFavoriteVideos(intent);
                        break;
                    case "dancenapp.ACTION_REQUEST_WIKI_SUMMARY":
                        handleWikiSummary(intent);
                        break;
                    case "dancenapp.ACTION_MAINTAIN":
                        // An explicit maintenance request always runs, bypassing the 30-day rule
                        // that onCreate applies.
                        runMaintenanceIfDue(true);
                        break;
                    case "dancenapp.ACTION_REQUEST_VIDEO_INFO":
                        handleVideoInfo(intent);
                        break;
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
