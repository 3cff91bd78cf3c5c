package jp.dralarel.rocknapp;

/**
 * ActionModeの状態を表すモードです.
 */
public enum ActionMode {

    /** 通常モード */
    DEFAULT,

    /** 編集モード */
    EDIT,

}
