/*
 * SQL statements that drop the channel table's indexes, without error when they are absent.
 */
package jp.dralarel.rocknapp.database;

public final class ChannelIndexes {
	
	public static final String[] dropIndexes = new String[] {
		"DROP INDEX IF EXISTS tbl_channel_channel_id_index;",
		"DROP INDEX IF EXISTS tbl_channel_del_flg_index;"
	};
}
