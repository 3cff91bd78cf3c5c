package jp.dralarel.rocknapp;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * ScheduleFragment Interface
 */
public interface ScheduleHost extends MainHost {

    /** プレイリストを設定します. */
    void setPlaylist(String tag, ContentValues contentValues, ArrayList<ContentValues> videos);

    /** 動画IDで選択します. */
    void selectVideo(String videoId);

    /** お気に入りの追加が完了したら呼ばれます. */
    void onReceiveNewFavorite();
}
