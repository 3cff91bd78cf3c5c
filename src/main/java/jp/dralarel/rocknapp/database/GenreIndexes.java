/*
 * SQL statements to create and drop the two tbl_genre indexes, on channel_id and on del_flg.
 */
package jp.dralarel.rocknapp.database;

public final class GenreIndexes {
	
	/**
	 * These CREATE statements lack IF NOT EXISTS, so each fails if its index already exists.
	 */
	public static final String[] createIndexes = new String[] {
		"CREATE INDEX tbl_genre_channel_id_index ON tbl_genre ( channel_id ); ",
		"CREATE INDEX tbl_genre_del_flg_index ON tbl_genre ( del_flg ); "
	};

	public static final String[] dropIndexes = new String[] {
		"DROP INDEX IF EXISTS tbl_genre_channel_id_index;",
		"DROP INDEX IF EXISTS tbl_genre_del_flg_index;"
	};
}
