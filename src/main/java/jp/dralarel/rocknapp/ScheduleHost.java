package jp.dralarel.rocknapp;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * ScheduleFragment Interface
 */
public interface ScheduleHost extends MainHost {

    /** プレイリストに追加します. */
    void addContentValues(String fragmentName, ContentValues contentValues, ArrayList<ContentValues> videos);

    /** 動画IDで選択します. */
    void selectVideo(String videoId);

    /** データを読み込みを完了したら呼ばれるインターフェースです. */
    void onDataLoaded();
}
