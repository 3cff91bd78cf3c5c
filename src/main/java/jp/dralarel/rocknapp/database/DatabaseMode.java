package jp.dralarel.rocknapp.database;

/**
 * DBアクセスモード列挙型。
 * 
 *
 */
public enum DatabaseMode {
  /** 読み取り専用。 */
  READABLE,
  /** 読み込み・書き込み可能。 */
  WRITABLE,
}
