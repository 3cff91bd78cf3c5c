/*
 * Receives wiki-related local broadcasts for an InfoFragment and hands them on to it. It finds the
 * wiki_frame view in the fragment's activity and routes wiki summary replies to bindWikiResult and
 * keyword link lists to bindInfoLinks. Any other action is ignored.
 */
package jp.dralarel.rocknapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

class WikiSummaryReceiver extends BroadcastReceiver {
    final InfoFragment owner;

    public WikiSummaryReceiver(InfoFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are dropped without logging.
        if (action != null) {
            Logger.verbose(InfoFragment.TAG, String.format("receive action [%s].", action));
            try {
                // If the fragment is detached, getActivity returns null and this call throws; the
                // catch below logs it as a warning, so no binding happens.
                final View rootView = owner.getActivity().findViewById(R.id.wiki_frame);
                if (rootView == null) {
                    Logger.verbose(InfoFragment.TAG, "rootView not found.");
                } else {
                    // Both bind methods get the same frame view and the whole intent, so each one
                    // reads its own extras.
                    switch (action) {
                        case "dancenapp.ACTION_RESPONSE_WIKI_SUMMARY":
                            owner.bindWikiResult(rootView, intent);
                            break;
                        case "dancenapp.ACTION_LOAD_INFO_KEYWORD":
                            owner.bindInfoLinks(rootView, intent);
                            break;
                        default:
                            Logger.verbose(InfoFragment.TAG, "ignored action.");
                            break;
                    }
                }
            } catch (Exception e) {
                Logger.warning(InfoFragment.TAG, e.getMessage());
            }
        }
    }
}
