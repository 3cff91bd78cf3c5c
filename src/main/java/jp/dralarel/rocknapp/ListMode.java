package jp.dralarel.rocknapp;

/**
 * お気に入り画面のリストの種類です.
 */
public enum ListMode {

    /** お気に入り */
    FAVORITES,

    /** 再生履歴 */
    HISTORY,

}
