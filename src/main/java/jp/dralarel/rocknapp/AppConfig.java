/*
 * Holds app-wide constants and lookups. It provides the app name and the database file name and
 * initialization-flag key built from it. It also supplies resource-backed website and store links,
 * a user agent string and a locale-aware genre label.
 */
package jp.dralarel.rocknapp;

import android.content.Context;

import jp.dralarel.dancenapp.R;
import jp.dralarel.util.LocaleUtils;

public final class AppConfig {

    public static final Integer levelLow = 20;
    public static final Integer levelMid = 30;
    public static final Integer levelHigh = 40;

    public static String getAppName() {
        // demoの場合にアプリ名を変更する
        if ("dancenapp".equals("demo")) {
            return "rocknapp";
        }
        else {
            return "dancenapp";
        }
    }
    public static String getWebsiteUrl(Context context) {
        return context.getString(R.string.APP_IDX_WEBSITE_URL);
    }

    /**
     * Evaluated during class initialization by calling getAppName, so it always ends in ".db"
     * after whatever name that method returns.
     */
    public static final String DATABASE_NAME = AppConfig.getAppName() + ".db";

    public static String getUserAgent() {
        return String.format("%s [%s/%s] (%s; %s) %s", "Android", "jp.dralarel.dancenapp", "1.2.1", "http://company.example/", "support@company.example", "YumeDonoLib1.0");
    }

    /**
     * アプリのURL
     */
    public static String getStoreUri(Context context) {
        return context.getString(R.string.APP_IDX_STORE_URI);
    }

    /**
     * 前回データベースの初期化を行ったバージョン(schemaVersion)
     */
    public static final String DB_INIT_FLAG = String.format("DB_INIT_FLAG_%s_ver%s", AppConfig.DATABASE_NAME, 2);

    /**
     * 許可されたハッシュ
     */
    public static final String [] allowedHashes = {
            "93BFA76D9DA31754185AD83DBBB38E3E"
    };

    /**
     * ジャンル名称
     */
    public static String getGenreName() {
        // Compares fixed literals, so the first branch is taken and the label depends only on
        // LocaleUtils.isJapanese. The pop and rock labels are reached only if those literals
        // change.
        if ("dancenapp".equals("dancenapp")) {
            return LocaleUtils.isJapanese() ? "ダンス・ミュージック" : "Dance music";
        }
        else {
            if ("dancenapp".equals("popnapp")) {
                return LocaleUtils.isJapanese() ? "ポップ" : "pop";
            }
        }
        return LocaleUtils.isJapanese() ? "ロック" : "rock";
    }

}
