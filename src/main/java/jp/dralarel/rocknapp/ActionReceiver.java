/*
 * Receives broadcast intents and hands tweet-block results to the HomeTweetFragment it was built
 * with, but only while the fragment's activity still contains the home layout. The action string
 * is first mapped to a numeric code, and the code then picks the handler. Reads go to
 * handleResult, updates go to handleResultAndRefresh, and unknown actions are logged and dropped.
 */
package jp.dralarel.rocknapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

class ActionReceiver extends BroadcastReceiver {
    final HomeTweetFragment fragment;

    public ActionReceiver(HomeTweetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped without logging.
        if (action != null) {
            Logger.verbose(HomeTweetFragment.TAG, String.format("receive action [%s].", action));

            try {
                // check the root view.
                View rootView = fragment.getActivity().findViewById(R.id.home_layout);
                // Results are delivered only while the activity shows home_layout, so a broadcast
                // arriving after the screen changed is logged and skipped.
                if (rootView != null) {
                    int actionCode;
                    // For example, "dancenapp.ACTION_UPDATE_TWEET_BLOCK" becomes code 1 and
                    // reaches handleResultAndRefresh, while "dancenapp.ACTION_READ_TWEET_BLOCKS"
                    // becomes 0 and reaches handleResult.
                    switch (action) {
                        case "dancenapp.ACTION_UPDATE_TWEET_BLOCK":
                            actionCode = 1;
                            break;
                        case "dancenapp.ACTION_READ_TWEET_BLOCKS":
                            actionCode = 0;
                            break;
                        case "dancenapp.ACTION_RESPONSE_WIKI_TITLE":
                            actionCode = 2;
                            break;
                        default:
                            actionCode = -1;
                            break;
                    }

                    switch (actionCode) {
                        case 0:
                            fragment.handleResult(intent);
                            break;
                        case 1:
                            fragment.handleResultAndRefresh(intent);
                            break;
                        case 2:
                            break;
                        default:
                            Logger.verbose(HomeTweetFragment.TAG, "ignored action.");
                            break;
                    }
                } else {
                    Logger.verbose(HomeTweetFragment.TAG, "rootView not found.");
                }
            } catch (Exception e) {
                Logger.warning(HomeTweetFragment.TAG, e.getMessage());
            }
        }
    }
}
