/*
 * Reads and writes playback options in SharedPreferences and combines the repeat and auto-play
 * flags into a PlayMode. When a key is missing, auto-play and repeat read as off and error skip
 * reads as on.
 */
package jp.dralarel.rocknapp;

import android.content.SharedPreferences;

/**
 * 再生モード設定
 */
public class PlaybackSettings {
    /**
     * The keys are built from the class's simple name, so renaming the class changes the keys, and
     * values stored under the old keys are no longer found.
     */
    private static final String TAG = PlaybackSettings.class.getSimpleName();
    public static final String AUTO_PLAY_KEY = TAG + ".auto_play_on";
    public static final String REPEAT_PLAY_KEY = TAG + ".repeat_play_on";
    public static final String ERROR_SKIP_KEY = TAG + ".error_skip_on";

    public static boolean isAutoPlayOn(SharedPreferences pref) {
        return pref.getBoolean(AUTO_PLAY_KEY, false);
    }

    public static boolean isRepeatPlayOn(SharedPreferences pref) {
        return pref.getBoolean(REPEAT_PLAY_KEY, false);
    }

    /**
     * 設定値をもとに、再生モードを返す
     * @return リピート再生 and  自動再生ならばMULTIPLE, リピート再生 and not 自動再生ならばSINGLE, otherwise NONE
     */
    public static PlayMode getPlayMode(SharedPreferences pref) {
        // Example: repeat on with auto-play off gives SINGLE; auto-play on with repeat off gives
        // NONE, because auto-play alone is never checked.
        PlayMode mode = PlayMode.NONE;
        if (isRepeatPlayOn(pref)) {
            if (isAutoPlayOn(pref)) {
                mode = PlayMode.MULTIPLE;
            } else {
                mode = PlayMode.SINGLE;
            }
        }
        return mode;
    }

    /** エラー時に次の曲にスキップする設定 (ON/OFF) */
    public static boolean isErrorSkipOn(SharedPreferences pref) {
        // Defaults to true, so skipping on error is on until something stores false.
        return pref.getBoolean(ERROR_SKIP_KEY, true);
    }
    /** エラー時に次の曲にスキップする設定を有効化する (ON) */
    public static void enableErrorSkip(SharedPreferences pref) {
        // apply() writes to disk asynchronously; reads right after it already see the new value.
        pref.edit().putBoolean(ERROR_SKIP_KEY, true).apply();
    }
}
