package jp.dralarel.rocknapp;

/**
 * FavoritesFragment のホストアクティビティインターフェイスです。
 */
public interface SearchCallback extends ScheduleHost {

    /** 一覧の選択状態が変わったら呼ばれます. */
    void onSelectionChanged();

    /** 一覧が空になったら呼ばれます. */
    void onListEmpty();

    /** 一覧が空でなくなったら呼ばれます. */
    void onListNotEmpty();

    /** 広告が閉じられたら呼ばれます. */
    void onAdDismissed();
}
