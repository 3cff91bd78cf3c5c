/*
 * Receives broadcast intents for the player fragment and logs each action. The switch has only a
 * default branch, so every action it receives is logged as ignored and nothing else happens.
 * Intents without an action are dropped without any logging, and any exception raised while
 * handling is logged as a warning.
 */
package jp.dralarel.rocknapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.dralarel.common.log.Logger;

class ActionLogReceiver extends BroadcastReceiver {

    final YouTubePlayerFragment fragment;

    public ActionLogReceiver(YouTubePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Logger.verbose(YouTubePlayerFragment.TAG, String.format("receive action [%s].", action));
            try {
                // every action is currently ignored
                switch (action) {
                    default:
                        Logger.verbose(YouTubePlayerFragment.TAG, "ignored action.");
                        break;
                }
            }
            catch(Exception ex) {
                Logger.warning(YouTubePlayerFragment.TAG, ex.getMessage());
            }
        }

    }
}
