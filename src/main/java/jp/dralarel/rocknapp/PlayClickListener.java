/*
 * Sends the ids of the selected videos, with the stored user id, to MainWebService when the play
 * button is pressed, and shows the fragment's progress indicator, which handleFavoritesResult
 * hides again. The callback is told of a selection change either way.
 */
package jp.dralarel.rocknapp;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import jp.dralarel.common.log.Logger;

/**
 * 再生ボタンのクリックリスナです.
 */
class PlayClickListener implements View.OnClickListener {

    /** 外部オブジェクト */
    final FavoritesFragment outer;

    /**
     * 初期化します
     * 
     * @param outer 外部オブジェクト
     */
    PlayClickListener(FavoritesFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {

        try {
            // With nothing selected, no request is sent and only a debug line is logged.
            if (outer.hasSelectedVideos()) {
                Context appContext = outer.getActivity().getApplicationContext();
                ArrayList<String> videoIds = outer.getSelectedVideoIds();
                outer.showProgress();
                MainWebService.requestFavoriteVideos(appContext, FavoritesFragment.userId, videoIds);
            } else {
                Logger.debug(FavoritesFragment.TAG, "videoIds is empty.");
            }
            outer.listener.onSelectionChanged();
        } catch (Exception ex) {}
    }
}
