/*
 * Receives the local broadcasts registered by FavoritesFragment and passes the favorite-videos
 * result to its handleFavoritesResult. It first looks for the favorites layout in the fragment's
 * activity and returns when that view is absent, so a result arriving while that screen is not
 * shown is dropped. Other actions are only logged, and an exception raised along the way is logged
 * as a warning.
 */
package jp.dralarel.rocknapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

/**
 * サーバーとの通信を結果をUIスレッドに転送するレシーバです.
 */
class FavoritesReceiver extends BroadcastReceiver {

    final FavoritesFragment outer;

    /**
     * 初期化します.
     */
    public FavoritesReceiver(FavoritesFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            Logger.verbose(FavoritesFragment.TAG, String.format("receive action [%s].", action));
            try {

                View rootView = outer.getActivity().findViewById(R.id.favorites_layout);
                if (rootView == null) {
                    Logger.verbose(FavoritesFragment.TAG, "rootView not found.");
                    return;
                }

                switch (action) {
                    case "dancenapp.ACTION_FAVORITE_VIDEOS":
                        outer.handleFavoritesResult(intent);
                        break;

                    default:
                        Logger.verbose(FavoritesFragment.TAG, "ignored action.");
                        break;
                }
            } catch (Exception ex) {
                Logger.warning(FavoritesFragment.TAG, ex.getMessage());
            }
        }
    }
}
