/*
 * SQL statements dropping the three play list table indexes, each only if present.
 */
package jp.dralarel.rocknapp.database;

public final class PlayListIndexes {
	
	public static final String[] dropIndexes = new String[] {
		"DROP INDEX IF EXISTS tbl_play_list_playlist_id_index;",
		"DROP INDEX IF EXISTS tbl_play_list_play_order_index;",
		"DROP INDEX IF EXISTS tbl_play_list_del_flg_index;"
	};
}
