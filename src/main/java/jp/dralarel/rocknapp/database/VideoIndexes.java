/*
 * SQL statements to create and to drop four tbl_video indexes, on video_id, play_order,
 * favorite_flg and del_flg.
 */
package jp.dralarel.rocknapp.database;

public final class VideoIndexes {
	
	/**
	 * Each CREATE raises an error if its index already exists, so these succeed only on a table
	 * lacking them, such as after the drop statements have run.
	 */
	public static final String[] createIndexes = new String[] {
		"CREATE INDEX tbl_video_video_id_index ON tbl_video ( video_id ); ",
		"CREATE INDEX tbl_video_play_order_index ON tbl_video ( play_order ); ",
		"CREATE INDEX tbl_video_favorite_flg_index ON tbl_video ( favorite_flg ); ",
		"CREATE INDEX tbl_video_del_flg_index ON tbl_video ( del_flg ); "
	};

	public static final String[] dropIndexes = new String[] {
		"DROP INDEX IF EXISTS tbl_video_video_id_index;",
		"DROP INDEX IF EXISTS tbl_video_play_order_index;",
		"DROP INDEX IF EXISTS tbl_video_favorite_flg_index;",
		"DROP INDEX IF EXISTS tbl_video_del_flg_index;"
	};
}
