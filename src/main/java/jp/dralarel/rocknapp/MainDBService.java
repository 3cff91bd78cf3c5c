/*
 * Runs the app's database work as an IntentService. Static request methods pack an action string
 * and extras into an explicit Intent and start the service. onHandleIntent then hands each action
 * to a private handler on the worker thread. Most handlers call VideoDatabase or ContentDao, then
 * send the outcome through the shared IntentBroadcaster as a new Intent whose action matches the
 * request, tagged with the DB service type and a boolean result. Each time the service is created,
 * it first checks whether a monthly database cleanup is due, keeping the last run date in shared
 * preferences.
 */
package jp.dralarel.rocknapp;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.dralarel.common.log.AppLog;
import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.database.ContentDao;
import jp.dralarel.rocknapp.database.VideoDatabase;
import jp.dralarel.util.DateTimeUtils;
import jp.dralarel.util.LocaleUtils;

/**
 * RockNAppのデータベース処理サービス
 */
public class MainDBService extends IntentService {
    /**
     * Tags every log line and, through the constructor, also names the IntentService worker
     * thread.
     */
    private static final String logTag = MainDBService.class.getSimpleName();
    /**
     * One sender shared by every handler, built with this service as its context when the instance
     * is created; all result Intents and the player status report go through it.
     */
    private final IntentBroadcaster resultSender = new IntentBroadcaster(this);

    public MainDBService() {
        super(logTag);
    }

    private void initLogger() {
        // Sets a new Logger as AppLog's appender; onCreate calls this before maintenance so the
        // maintenance log lines already use it.
        AppLog.setAppender(new Logger());
    }

    /**
     * Call to read Tweet Block information.
     * @param context Need Application Context
     */
    public static void requestReadTweetBlocks(Context context) {
        // 情報を読み込む
        Intent intent = new Intent(context, MainDBService.class);
        // readTweetBlocks answers under this same action, attaching the list only when it is
        // non-empty.
        intent.setAction("dancenapp.ACTION_READ_TWEET_BLOCKS");
        context.startService(intent);
    }

    /**
     * 初期文字にマッチする動画情報を取得する
     * @param context Need Application Context
     * @param beginsWithChar 先頭文字
     * @param keyword キーワード
     * @param lang 言語
     */
    public static void requestFeaturedKeyword(Context context, Character beginsWithChar, String keyword, String lang) {
        Intent intent = new Intent(context, MainDBService.class);
        // These three keys carry no dancenapp prefix; doLoadFeaturedKeyword reads the same plain
        // keys, so a rename must change both sides together.
        intent.setAction("dancenapp.ACTION_LOAD_FEATURED_KEYWORD");
        intent.putExtra("containsWord", keyword);
        intent.putExtra("beginsWithChar", beginsWithChar);
        intent.putExtra("language", lang);
        context.startService(intent);
    }

    /**
     * Call to register Tweet Block information.
     * @param context Need Application Context
     * @param screenName screen name to block
     */
    public static void requestRegisterTweetBlock(Context context, String screenName) {
        // ブロックリストに追加する
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_UPDATE_TWEET_BLOCK");
        // Register and unregister share one action and differ only in this flag, which
        // doUpdateTweetBlock passes to VideoDatabase.setTweetBlocked; true adds the name, false
        // removes it.
        intent.putExtra("dancenapp.FLAG_REGISTER", true);
        intent.putExtra("dancenapp.PARAM_STRING", screenName);
        context.startService(intent);
    }

    /**
     * Set information of video that player watched.
     * @param context Need Application Context
     * @param videoId VideoID
     * @param info Information of the video
     */
    public static void requestSetVideoHistory(Context context, String videoId, ContentValues info) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_SET_VIDEO_HISTORY");
        intent.putExtra("dancenapp.PARAM_VIDEO_ID", videoId);
        // ContentValues is Parcelable, so the row travels inside the Intent; the handler saves it
        // without broadcasting any reply.
        intent.putExtra("dancenapp.PARAM_VIDEO_INFO", info);
        context.startService(intent);
    }

    /**
     * Queues a batch update; autoUpdate reaches VideoDatabase.updateVideos as its date flag, and
     * the reply on ACTION_UPDATE_VIDEOS carries only a boolean result.
     */
    public static void requestUpdateVideos(Context context, ArrayList<ContentValues> infoList, boolean autoUpdate) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_UPDATE_VIDEOS");
        intent.putParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", infoList);
        intent.putExtra("autoUpdateDate", autoUpdate);
        context.startService(intent);
    }

    /**
     * Adds or removes one screen name depending on the register flag, which defaults to false, so
     * an intent without the flag removes the name.
     */
    private void doUpdateTweetBlock(Intent intent) {
        Context appContext = getApplicationContext();
        boolean fRegister = intent.getBooleanExtra("dancenapp.FLAG_REGISTER", false);
        String screenName = intent.getStringExtra("dancenapp.PARAM_STRING");
        // A failed write is logged and reported in the result, together with whatever block list
        // is stored now.
        boolean fResult = VideoDatabase.setTweetBlocked(appContext, screenName, fRegister);
        if ( ! fResult) {
            AppLog.e(logTag, "doUpdateTweetBlock failed.");
        }

        // 結果を返す
        Intent resIntent = new Intent("dancenapp.ACTION_UPDATE_TWEET_BLOCK");
        resIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        resIntent.putExtra("dancenapp.PARAM_RESULT", fResult);
        ArrayList<String> blocks = ContentDao.getBlockedScreenNames(appContext);
        resIntent.putStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING", blocks);
        resultSender.broadcast(resIntent);
    }

    /**
     * Cleans the database either on demand or, for the automatic call from onCreate, only when the
     * stored date is old enough; each cleanup stores the current date as the new baseline. Any
     * exception, from preferences, date parsing or cleanup, is only logged, so a failure here
     * never stops the service from starting or handling intents.
     */
    private void maintainDatabase(boolean fInvokeImmediate) {
        try {
            Context appCtx = getApplicationContext();
            SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
            String currentDate = DateTimeUtils.getCurrentDateTime();
            String lastMaintainDate = pref.getString("LAST_DB_MAINTAIN_DATE", "");
            // The forced path, used by ACTION_MAINTAIN, ignores the stored date entirely.
            if (fInvokeImmediate) {
                AppLog.info(logTag, "force execute maintenance.");
                VideoDatabase.cleanupDatabase(appCtx);
                pref.edit().putString("LAST_DB_MAINTAIN_DATE", currentDate).apply();
            } else {
                // An empty stored date means no baseline yet: the first start only records today
                // and skips cleanup, so the first automatic cleanup comes at least 30 days later.
                if (!lastMaintainDate.isEmpty()) {
                    // Example: if daysBetween returns 30, cleanup runs and today becomes the
                    // baseline; if it returns 29, nothing is written, so the next check still
                    // counts from the older date.
                    long lapsedDays = DateTimeUtils.daysBetween(lastMaintainDate, currentDate);
                    // だいたい1ヶ月に1回
                    if (lapsedDays >= 30) {
                        AppLog.info(logTag, "execute maintenance.");
                        VideoDatabase.cleanupDatabase(appCtx);
                        pref.edit().putString("LAST_DB_MAINTAIN_DATE", currentDate).apply();
                    }
                } else {
                    // 初回起動時
                    pref.edit().putString("LAST_DB_MAINTAIN_DATE", currentDate).apply();
                }
            }
        } catch (Exception e) {
            AppLog.e(logTag, e.getMessage());
        }
    }

    /**
     * Reads all blocked screen names and broadcasts them under ACTION_READ_TWEET_BLOCKS.
     */
    private void readTweetBlocks() {
        ArrayList<String> blocks = ContentDao.getBlockedScreenNames(getApplicationContext());
        // 結果をブロードキャストする。
        Intent resultIntent = new Intent("dancenapp.ACTION_READ_TWEET_BLOCKS");
        resultIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        // An empty list is reported as a false result with a null list, so receivers cannot tell
        // "no blocks" apart from a failed read.
        if ( ! blocks.isEmpty()) {
            resultIntent.putExtra("dancenapp.PARAM_RESULT", true);
            resultIntent.putStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING", blocks);
        } else {
            resultIntent.putExtra("dancenapp.PARAM_RESULT", false);
            resultIntent.putStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING", null);
        }
        resultSender.broadcast(resultIntent);
    }

    /**
     * Asks the service to run ContentDao.dumpVideoTable; nothing is broadcast back.
     */
    public static void requestDumpVideo(Context context) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_DUMP_VIDEO");
        context.startService(intent);
    }

    /**
     * Call to delete Tweet Block information.
     * @param context Need Application Context
     * @param screenName screen name to unblock
     */
    public static void requestUnregisterTweetBlock(Context context, String screenName) {
        // ブロックリストから削除する
        Intent intent = new Intent(context, MainDBService.class);
        // Same action as requestRegisterTweetBlock; the false flag below is what makes
        // doUpdateTweetBlock remove the name.
        intent.setAction("dancenapp.ACTION_UPDATE_TWEET_BLOCK");
        intent.putExtra("dancenapp.FLAG_REGISTER", false);
        intent.putExtra("dancenapp.PARAM_STRING", screenName);
        context.startService(intent);
    }

    /**
     * The reply on ACTION_ADD_TO_FAVORITE_VIDEOS may also carry an error message when
     * VideoDatabase.addFavorite throws one of its three caught exceptions.
     */
    public static void requestAddToFavoriteVideos(Context context, String videoID, ContentValues info) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_ADD_TO_FAVORITE_VIDEOS");
        intent.putExtra("dancenapp.PARAM_VIDEO_ID", videoID);
        intent.putExtra("dancenapp.PARAM_VIDEO_INFO", info);
        context.startService(intent);
    }

    /**
     * Forces a cleanup now, regardless of the 30-day interval, and resets the stored date.
     */
    public static void requestMaintain(Context context) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_MAINTAIN");
        context.startService(intent);
    }

    /**
     * The handler takes the language from the current locale and puts this keyword in front of
     * each info keyword name.
     */
    public static void requestLoadInfoKeyword(Context context, String keyword) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_LOAD_INFO_KEYWORD");
        intent.putExtra("dancenapp.PARAM_KEYWORD", keyword);
        context.startService(intent);
    }

    /**
     * The reply on ACTION_UPDATE_VIDEO is false, without touching the database, when videoId or
     * info is null.
     */
    public static void requestUpdateVideo(Context context, String videoId, ContentValues info) {
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_UPDATE_VIDEO");
        intent.putExtra("dancenapp.PARAM_VIDEO_ID", videoId);
        intent.putExtra("dancenapp.PARAM_VIDEO_INFO", info);
        context.startService(intent);
    }

    /**
     * Loads up to PARAM_LIMIT videos (1 when the extra is absent), from favorites or from play
     * history depending on FLAG_HAS_FAVORITE, and answers under ACTION_LOAD_FAVORITE_VIDEOS or
     * ACTION_LOAD_HISTORY_VIDEOS to match.
     */
    private void doLoadVideos(Intent intent) {
        Context context = getApplicationContext();
        int countToLoad = intent.getIntExtra("dancenapp.PARAM_LIMIT", 1);
        boolean fFavorite = intent.getBooleanExtra("dancenapp.FLAG_HAS_FAVORITE", false);
        boolean fResult = false;
        ArrayList<ContentValues> videos = new ArrayList<>();
        fResult = fFavorite ?
                ContentDao.loadFavoriteVideos(context, countToLoad, videos) :
                ContentDao.loadPlayedVideos(context, countToLoad, videos);
        // A failed query and an empty result are treated alike: the player status goes out first,
        // then a false result with no video list, and the method returns early.
        if (!fResult || videos.isEmpty()) {
            // データが見つからないことを再生エンジンに教える
            resultSender.broadcastPlayerStatus("dancenapp.SERVICE_TYPE_DB", -4);

            Intent resultIntent = (fFavorite ?
                    new Intent("dancenapp.ACTION_LOAD_FAVORITE_VIDEOS") :
                    new Intent("dancenapp.ACTION_LOAD_HISTORY_VIDEOS"));
            resultIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
            resultIntent.putExtra("dancenapp.PARAM_RESULT", false);
            resultSender.broadcast(resultIntent);
            return;
        }

        // 結果をブロードキャストする。
        Intent resultIntent = (fFavorite ?
                new Intent("dancenapp.ACTION_LOAD_FAVORITE_VIDEOS") :
                new Intent("dancenapp.ACTION_LOAD_HISTORY_VIDEOS"));
        resultIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        resultIntent.putExtra("dancenapp.PARAM_RESULT", true);
        resultIntent.putParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", videos);
        resultSender.broadcast(resultIntent);
    }

    private void dumpVideos() {
        ContentDao.dumpVideoTable(getApplicationContext());
    }

    @Override
    public void onCreate() {
        // Runs once per service instance, on the main thread, before any queued intent reaches
        // onHandleIntent.
        super.onCreate();
        initLogger();
        // Passing false makes this the interval-based check rather than a forced cleanup.
        maintainDatabase(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform may pass a null intent when it restarts the service, and an intent without
        // an action matches no handler.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (null == action) {
            return;
        }
        AppLog.trace(logTag, String.format("handle intent action=%s", action));
        switch (action) {
            case "dancenapp.ACTION_READ_TWEET_BLOCKS":
                readTweetBlocks();
                break;
            case "dancenapp.ACTION_UPDATE_TWEET_BLOCK":
                doUpdateTweetBlock(intent);
                break;
            case "dancenapp.ACTION_SET_VIDEO_HISTORY":
                doSetVideoHistory(intent);
                break;
            // doLoadVideos reads PARAM_LIMIT and FLAG_HAS_FAVORITE from this intent.
            case "dancenapp.ACTION_LOAD_VIDEOS":
                doLoadVideos(intent);
                break;
            case "dancenapp.ACTION_ADD_TO_FAVORITE_VIDEOS":
                doAddToFavoriteVideos(intent);
                break;
            case "dancenapp.ACTION_UPDATE_VIDEO":
                doUpdateVideo(intent);
                break;
            case "dancenapp.ACTION_UPDATE_VIDEOS":
                doUpdateVideos(intent);
                break;
            case "dancenapp.ACTION_ERROR_VIDEO":
                doErrorVideo(intent);
                break;
            case "dancenapp.ACTION_DUMP_VIDEO":
                dumpVideos();
                break;
            case "dancenapp.ACTION_MAINTAIN":
                maintainDatabase(true);
                break;
            case "dancenapp.ACTION_LOAD_FEATURED_KEYWORD":
                doLoadFeaturedKeyword(intent);
                break;
            case "dancenapp.ACTION_LOAD_INFO_KEYWORD":
                doLoadInfoKeyword(intent);
                break;
            // Unknown actions are dropped without any broadcast.
            default:
                return;
        }
    }

    private void doUpdateVideo(Intent intent) {
        Context appContext = getApplicationContext();
        String videoId = intent.getStringExtra("dancenapp.PARAM_VIDEO_ID");
        ContentValues info = intent.getParcelableExtra("dancenapp.PARAM_VIDEO_INFO");
        boolean fResult = false;
        if ((videoId != null) && (info != null)) {
            fResult = VideoDatabase.updateVideo(appContext, videoId, info);
        }
        if ( ! fResult) {
            AppLog.e(logTag, "doUpdateVideo failed.");
        }

        // 結果を返す
        Intent resIntent = new Intent("dancenapp.ACTION_UPDATE_VIDEO");
        resIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        resIntent.putExtra("dancenapp.PARAM_RESULT", fResult);
        resultSender.broadcast(resIntent);
    }

    private void doUpdateVideos(Intent intent) {
        Context appContext = getApplicationContext();
        ArrayList<ContentValues> infoList = intent.getParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES");
        boolean fAutoUpdateDate = intent.getBooleanExtra("autoUpdateDate", false);
        boolean fResult = false;
        // The date flag defaults to false when the extra is absent.
        fResult = VideoDatabase.updateVideos(appContext, infoList, fAutoUpdateDate);
        if ( ! fResult) {
            AppLog.e(logTag, "doUpdateVideos failed.");
        }

        // 結果を返す
        Intent resIntent = new Intent("dancenapp.ACTION_UPDATE_VIDEOS");
        resIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        resIntent.putExtra("dancenapp.PARAM_RESULT", fResult);
        resultSender.broadcast(resIntent);
    }

    /**
     * A null info skips the database call and reports false. A duplicate, over-limit or overflow
     * exception from addFavorite leaves the result false and puts its message in PARAM_ERROR.
     */
    private void doAddToFavoriteVideos(Intent intent) {
        Context context = getApplicationContext();
        String videoId = intent.getStringExtra("dancenapp.PARAM_VIDEO_ID");
        ContentValues info = intent.getParcelableExtra("dancenapp.PARAM_VIDEO_INFO");
        boolean fResult = false;
        Intent resIntent = new Intent("dancenapp.ACTION_ADD_TO_FAVORITE_VIDEOS");
        resIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        if (info != null) {
            try {
                fResult = VideoDatabase.addFavorite(context, videoId, info);
            } catch (DataAlreadyExistException | DataOverMaxLimitException | IntMaxOverflowException e) {
                // エラー内容を結果に含める
                resIntent.putExtra("dancenapp.PARAM_ERROR", e.getMessage());
            }
        }
        if ( ! fResult) {
            AppLog.d(logTag, "doAddToFavoriteVideos failed.");
        }

        // 結果を返す
        resIntent.putExtra("dancenapp.PARAM_RESULT", fResult);
        resultSender.broadcast(resIntent);
    }

    private void doLoadFeaturedKeyword(Intent intent) {
        Context context = getApplicationContext();
        // '?' is the default when the extra is absent, so it means "no initial". An initial takes
        // priority over the keyword, and with neither the result is false with a null list.
        Character initial = intent.getCharExtra("beginsWithChar", '?');
        String keyword = intent.getStringExtra("containsWord");
        String lang = intent.getStringExtra("language");
        ArrayList<ContentValues> featured = null;
        // キーワードのカテゴリを扱いたい場合
        if ("rocknapp".equals("healthnow")) {
            // ハードコーディング
            featured = ContentDao.loadKeywordsWithCategory(context, keyword, lang);
        } else if ( ! initial.equals('?')) {
            featured = ContentDao.loadKeywordsByInitial(context, initial, lang);
        } else if (keyword != null){
            featured = ContentDao.searchKeywords(context, keyword, lang);
        }
        // 結果をブロードキャストする。
        Intent resultIntent = new Intent("dancenapp.ACTION_LOAD_FEATURED_KEYWORD");
        resultIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        if (featured != null) {
            resultIntent.putExtra("dancenapp.PARAM_RESULT", true);
            resultIntent.putParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", featured);
        } else {
            resultIntent.putExtra("dancenapp.PARAM_RESULT", false);
            resultIntent.putParcelableArrayListExtra("dancenapp.PARAM_ARRAY_CONTENT_VALUES", null);
        }
        resultSender.broadcast(resultIntent);
    }

    /**
     * Uses the current locale's language, not one from the intent, to load keyword names of the
     * info kind.
     */
    private void doLoadInfoKeyword(Intent intent) {
        Context context = getApplicationContext();
        String keyword = intent.getStringExtra("dancenapp.PARAM_KEYWORD");
        String lang = LocaleUtils.getLanguage();
        ArrayList<String> infos = ContentDao.loadKeywordNames(context, lang, "info");
        // 結果をブロードキャストする。
        Intent resultIntent = new Intent("dancenapp.ACTION_LOAD_INFO_KEYWORD");
        resultIntent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_DB");
        if (infos.size() > 0) {
            resultIntent.putExtra("dancenapp.PARAM_RESULT", true);
            // キーワードを付加する
            ArrayList<String> infos2 = new ArrayList<>();
            for (String str : infos) {
                // Example: keyword rock with names news and live gives "rock news" and "rock
                // live"; a null keyword is formatted as the text null.
                infos2.add(String.format("%s %s", keyword, str));
            }
            resultIntent.putStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING", infos2);
        } else {
            // An empty list sends false and no string list extra at all.
            resultIntent.putExtra("dancenapp.PARAM_RESULT", false);
        }
        resultSender.broadcast(resultIntent);
    }

    /**
     * Saves a watched video's row; a null id skips the save, and failures are only logged, with
     * nothing broadcast.
     */
    private void doSetVideoHistory(Intent intent) {
        String videoID = intent.getStringExtra("dancenapp.PARAM_VIDEO_ID");
        ContentValues info = intent.getParcelableExtra("dancenapp.PARAM_VIDEO_INFO");
        if ((videoID == null) || ! VideoDatabase.saveVideo(getApplicationContext(), videoID, info)) {
            AppLog.e(logTag, "doSetVideoHistory failed.");
        }
    }

    /**
     * Marks the video through VideoDatabase.markVideoDeleted after a playback error; the outcome
     * is only logged, with no broadcast.
     */
    private void doErrorVideo(Intent intent) {
        String videoId = intent.getStringExtra("dancenapp.PARAM_VIDEO_ID");
        if ( ! VideoDatabase.markVideoDeleted(getApplicationContext(), videoId)) {
            AppLog.e(logTag, "errorPlaylist failed.");
        }
    }

    /**
     * Report a video that failed to play.
     * @param context Need Application Context
     * @param videoId VideoID
     */
    public static void requestErrorVideo(Context context, String videoId) {
        // 再生エラーとなった動画を通知する
        Intent intent = new Intent(context, MainDBService.class);
        intent.setAction("dancenapp.ACTION_ERROR_VIDEO");
        intent.putExtra("dancenapp.PARAM_VIDEO_ID", videoId);
        context.startService(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService's own onStart queues the intent for the worker thread, so this super call
        // must stay for onHandleIntent to run.
        super.onStart(intent, startId);
    }
}
