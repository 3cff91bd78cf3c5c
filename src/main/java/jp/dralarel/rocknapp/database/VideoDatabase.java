/*
 * Static helpers that read and write an SQLite database of video records, tweet-block entries and
 * bundled genre, category, wiki-site and keyword rows. Most public methods follow one pattern:
 * open a writable connection through DatabaseManager, begin a transaction, and hand the open
 * SQLiteDatabase to private helpers. They mark the transaction successful only when the helper
 * reports true, then end the transaction and close the manager in finally. The private helpers
 * expect that open, in-transaction handle and report failure through a boolean and the log rather
 * than by throwing. A static listener set with setListener is shared by all callers and runs once
 * per row inserted during a bundle import.
 */
package jp.dralarel.rocknapp.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.DataAlreadyExistException;
import jp.dralarel.rocknapp.DataOverMaxLimitException;
import jp.dralarel.rocknapp.IntMaxOverflowException;
import jp.dralarel.util.DateTimeUtils;

/**
 * 動画DB操作クラス
 */
@SuppressLint("DefaultLocale")
public class VideoDatabase {

	// [PRIVATE static final base type] ======
	// TAG
	private static final String TAG = VideoDatabase.class.getSimpleName();
	// [PRIVATE static base type] ============
	// データベース作成・更新イベントリスナー
	private static Callback listener = null;

	/**
	 * 渡された値から有効な更新値を抽出する
	 */
	private static ContentValues filterUpdateValues(ContentValues values) {
		// Builds a new ContentValues holding only the video columns that may be updated, so any
		// other key in the input never reaches an UPDATE; create_date is not among them, so
		// updates never change it. Each getAs call re-types the stored value to the column's type.
		ContentValues result = new ContentValues();
		if (values.containsKey("video_id")) {//動画ID
			result.put("video_id", values.getAsString("video_id"));
		}
		if (values.containsKey("published_date")) {//公開年月日
			result.put("published_date", values.getAsString("published_date"));
		}
		if (values.containsKey("title")) {//動画タイトル
			result.put("title", values.getAsString("title"));
		}
		if (values.containsKey("play_order")) {//再生順ID
			result.put("play_order", values.getAsInteger("play_order"));
		}
		if (values.containsKey("played_count")) {//再生回数ID
			result.put("played_count", values.getAsInteger("played_count"));
		}
		if (values.containsKey("favorite_flg")) {//フェイバリットフラグ
			result.put("favorite_flg", values.getAsBoolean("favorite_flg"));
		}
		if (values.containsKey("del_flg")) {//削除フラグ
			result.put("del_flg", values.getAsBoolean("del_flg"));
		}
		if (values.containsKey("update_date")) {//更新日時
			// The caller's update_date value is ignored: the presence of the key only asks for a
			// fresh timestamp.
			result.put("update_date", DateTimeUtils.getCurrentDateTime());
		}
		return result;
	}

	/**
	 * 不要なデータを削除し、VACUUMを実行して断片化を解消する
	 * @param context コンテキスト
	 */
	public static void cleanupDatabase(Context context) {
		SQLiteDatabase db = null;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			// The transaction wraps only the delete. SQLite cannot VACUUM inside a transaction, so
			// the transaction is ended explicitly before the VACUUM runs.
			db.beginTransaction();

			// 不要な動画データを削除する
			boolean isSuccess = deleteStaleVideos(db);
			if (isSuccess) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();

			// VACUUM実行
			db.execSQL("VACUUM");

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			// inTransaction is checked so the finally block ends the transaction only when an
			// exception left it open; after the explicit endTransaction above it is skipped.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			DatabaseManager.close();
		}
	}

	/**
	 * Replaces the single shared listener for every later import; passing null stops the per-row
	 * callbacks.
	 */
	public static void setListener(Callback updateListener) {
		listener = updateListener;
	}

	/**
	 * DBの指定の動画(videoId)に削除フラグを付与する
	 * @param context コンテキスト
	 * @param videoId 動画ID
	 * @return 処理結果
	 */
	synchronized public static boolean markVideoDeleted(Context context, String videoId) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();

			// 該当動画（指定videoId）を削除する
			isSuccess = removeVideo(db, videoId, false);
			if (isSuccess) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			// endTransaction commits only when setTransactionSuccessful was reached; otherwise
			// every change made since beginTransaction is rolled back.
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	/**
	 * 動画のレコードを追加／更新する
	 * @param context コンテキスト
	 * @param videoId 動画ID
	 * @param values 更新値
	 * @return 処理結果
	 */
	synchronized public static boolean saveVideo(Context context, String videoId, ContentValues values) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();

			// A null videoId skips all work, and false is returned after rolling back.
			if (videoId != null) {
				// videoExists also counts soft-deleted rows, so a row with del_flg set takes the
				// update branch. A query error makes videoExists return false and sends the call
				// here, where CONFLICT_REPLACE overwrites any clashing row. The caller's values
				// object is modified in place.
				if (!videoExists(db, videoId)) {
					values.put("video_id", videoId);
					values.put("played_count", 1);
					values.put("del_flg", false);
					isSuccess = insertVideo(db, values, SQLiteDatabase.CONFLICT_REPLACE);
				} else {
					// Existing video: its stored played_count is read and incremented, e.g. 3
					// becomes 4. The cursor is closed before the write.
					Cursor cursor = queryVideo(db, videoId);
					if (cursor != null) {

						int newPlayedCount = 0;
						cursor.moveToFirst();
						// If the cursor is empty, newPlayedCount stays 0, nothing is written and
						// the method returns false.
						if (cursor.getCount() > 0) {
							int playedCount = cursor.getInt(cursor.getColumnIndex("played_count"));
							newPlayedCount = playedCount + 1;
						}
						cursor.close();

						if (newPlayedCount > 0) {
							values.put("video_id", videoId);
							values.put("played_count", newPlayedCount);
							values.put("del_flg", false);
							// Because the row exists, upsertVideo takes its update path through
							// filterUpdateValues. Setting del_flg false revives a soft-deleted
							// video. update_date is refreshed only if the caller's values carried
							// that key.
							isSuccess = upsertVideo(db, videoId, values);
						}

					}
				}
			}

			if (isSuccess) {
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	/**
	 * ツイートBlockユーザーのレコードを追加／更新する
	 * @param context コンテキスト
	 * @param screenName スクリーン名
	 * @param isBlock Block／Unblockフラグ
	 * @return 処理結果
	 */
	public static boolean setTweetBlocked(Context context, String screenName, boolean isBlock) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();

			boolean exists = tweetBlockExists(db, screenName);
			// An existing row is updated whatever its block_flg, both to block and to unblock.
			if (exists) {
				// レコードを更新
				ContentValues values = new ContentValues();
				values.put("block_flg", isBlock);
				values.put("update_date", DateTimeUtils.getCurrentDateTime());
				// Matches by screen_name and rewrites only block_flg and update_date, leaving
				// create_date as it was.
				int i = db.update("tbl_tweet_block", values, "screen_name = ?", new String[]{ screenName });
				if (i > 0) {
					Logger.verbose(TAG, String.format("update success (%s)", "tbl_tweet_block"));
					isSuccess = true;
				} else {
					Logger.error(TAG, String.format("update failed (%s)", "tbl_tweet_block"));
					isSuccess = false;
				}
			} else {
				// レコード追加
				ContentValues values = new ContentValues();
				values.put("screen_name", screenName);
				values.put("block_flg", isBlock);
				// With CONFLICT_IGNORE, insertTweetBlock reports an ignored row as success. A
				// failed existence query, which reads as "not found", therefore still commits.
				isSuccess = insertTweetBlock(db, values, SQLiteDatabase.CONFLICT_IGNORE);
			}

			if (isSuccess) {
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	/**
	 * 動画のレコードリストを更新する
	 * @param context コンテキスト
	 * @param datas 動画リスト
	 * @param autoUpdateDate trueの場合、更新日時も更新する
	 * @return 処理結果
	 */
	public static boolean updateVideos(Context context, ArrayList<ContentValues> datas, boolean autoUpdateDate) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();
			// レコード更新
			int updateCount = 0;
			// Entries without a video_id are skipped silently. video_id also stays in the filtered
			// values, so it is rewritten with the same value.
			for (ContentValues data : datas) {
				String videoId = data.getAsString("video_id");
				ContentValues filteredValues = filterUpdateValues(data);
				if (videoId != null) {
					String[] whereArgs = { videoId };
					// autoUpdateDate stamps update_date even when the entry does not carry that key.
					// When the key is present, filterUpdateValues already stamps it.
					if (autoUpdateDate) {
						filteredValues.put("update_date", DateTimeUtils.getCurrentDateTime());
					}
					// updateCount sums the rows changed across all entries. The batch commits if
					// at least one row changed: with 3 entries of which 2 match, it commits with a
					// count of 2. An empty list or one where no entry matches rolls back and
					// returns false.
					updateCount += db.update("tbl_video", filteredValues, "video_id = ?", whereArgs);
				}
			}
			if (updateCount > 0) {
				Logger.verbose(TAG, String.format("update success (%s)", "tbl_video"));
				isSuccess = true;
			} else {
				Logger.error(TAG, String.format("update failed (%s)", "tbl_video"));
				isSuccess = false;
			}

			if (isSuccess) {
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	// ジャンル・チャンネルバンドルデータを登録する
	public static boolean importBundle(Context context, InitialDataSet datas) {
		SQLiteDatabase db = null;
		// Starts true, so a bundle whose lists are all null commits an empty transaction and
		// returns true.
		boolean isSuccess = true;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();

			ArrayList<ContentValues> genres = datas.genres;//ジャンルデータリスト
			ArrayList<ContentValues> categories = datas.categories;//チャンネルカテゴリデータリスト
			ArrayList<ContentValues> wikiSites = datas.wikiSites;//wikiサイトデータリスト
			ArrayList<ContentValues> keywords = datas.keywords;//キーワードデータリスト
			
			// ジャンルレコードを追加
			if (genres != null && !genres.isEmpty()) {
				// Steps run in the order genres, categories, wiki sites, keywords. Each runs only
				// if every earlier step succeeded, so one failure rolls back the whole import.
				// Empty genre and category lists are skipped here, while empty wiki-site and
				// keyword lists reach helpers that accept an empty list as success.
				isSuccess = insertGenres(db, genres);
			}
			// カテゴリレコードを追加
			if (isSuccess && categories != null && !categories.isEmpty()) {
				isSuccess = insertCategories(db, categories);
			}
			// wikiサイトレコードを追加
			if (isSuccess && wikiSites != null) {
				isSuccess = insertWikiSites(db, wikiSites);
			}
			// キーワードレコードを追加
			if (isSuccess && keywords != null) {
				isSuccess = insertKeywords(db, keywords);
			}

			if (isSuccess) {
				db.setTransactionSuccessful();
				isSuccess = true;
			}

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	/**
	 * フェイバリットに保存可能ならTrueを返す<br>
	 * ＜保存可能とする条件＞<br>
	 * ・有効なデータ数が50件未満
	 * @param db データベース
	 * @return 保存可能ならtrue
	 */
	private static boolean hasFavoriteRoom(SQLiteDatabase db) {
		// Counts only rows that are favorites and not soft-deleted. With 49 such rows there is
		// room; with 50 there is not. A query error leaves the result false, which addFavorite
		// treats as full.
		final int FAVORITE_MAX = 50;
		boolean result = false;
		try {
			assert db != null;
			// 有効件数をカウント
			long count = DatabaseUtils.queryNumEntries(db, "tbl_video",
					"favorite_flg = 1 "
							+ " AND del_flg = 0 ",
					null
			);
			// 50未満かどうかで判定
			if (count < FAVORITE_MAX) {
				result = true;
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * 動画テーブルへレコードを追加する
	 * @param db SQLiteデータベースオブジェクト
	 * @param values ContentValuesオブジェクト(追加データ)
	 * @param conflictAlgorithm コンフリクトアルゴリズム
	 * @return 処理結果
	 */
	private static boolean insertVideo(SQLiteDatabase db, ContentValues values, int conflictAlgorithm) {
		boolean isSuccess = true;
		// Only the fixed video columns are copied, so any column missing from values is stored as
		// null. create_date and update_date both get the current time.
		ContentValues cv = new ContentValues();
		cv.put("video_id", values.getAsString("video_id"));//動画ID
		cv.put("published_date", values.getAsString("published_date"));//公開年月日
		cv.put("title", values.getAsString("title"));//動画タイトル
		cv.put("play_order", values.getAsInteger("play_order"));//再生順ID
		cv.put("played_count", values.getAsInteger("played_count"));//再生回数ID
		cv.put("favorite_flg", values.getAsBoolean("favorite_flg"));//フェイバリットフラグ
		cv.put("del_flg", values.getAsBoolean("del_flg"));//削除フラグ
		cv.put("create_date", DateTimeUtils.getCurrentDateTime());//登録日時
		cv.put("update_date", DateTimeUtils.getCurrentDateTime());//更新日時
		// The "0" argument is the nullColumnHack passed to insertWithOnConflict.
		long index = db.insertWithOnConflict("tbl_video", "0", cv, conflictAlgorithm);
		// How -1 is read depends on the conflict algorithm. Under CONFLICT_IGNORE, -1 means the
		// row was skipped as a duplicate and counts as success. Under any other algorithm it is a
		// failure.
		switch (conflictAlgorithm) {
			case SQLiteDatabase.CONFLICT_IGNORE:
				if (index != -1) {
					Logger.verbose(TAG, String.format("insert success (%s)", "tbl_video"));
				} else {
					index = 0;
					Logger.verbose(TAG, String.format("insert ignore (%s)", "tbl_video"));
				}
				break;
			default:
				if (index != -1) {
					Logger.verbose(TAG, String.format("insert success (%s)", "tbl_video"));
				} else {
					Logger.error(TAG, String.format("insert failed (%s)", "tbl_video"));
					isSuccess = false;
				}
				break;
		}
		cv.put("vid", index);//参照キー
		return isSuccess;
	}

	/**
	 * 指定ツイートユーザのレコードが存在するかを返す<br>
	 * ＜条件＞<br>
	 * ・登録なし：false<br>
	 * ・登録あり：true
	 * @param db データベース
	 * @param screenName スクリーン名
	 * @return 処理結果
	 */
	private static boolean tweetBlockExists(SQLiteDatabase db, String screenName) {
		// A query error yields false, so the caller takes the insert path.
		boolean exists = true;
		try {
			assert db != null;
			// 有効件数をカウント
			long count = DatabaseUtils.queryNumEntries(db, "tbl_tweet_block"
					, "screen_name = ? "
					, new String[] { screenName }
			);
			if (count == 0) {
				exists = false;
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			exists = false;
		}
		return exists;
	}

	/**
	 * レコード有無を識別して動画テーブルのレコードを追加／更新する<br>
	 * ＜アルゴリズム＞<br>
	 * ・動画が存在しない場合：レコードの追加<br>
	 * ・動画が存在する場合：レコードの更新<br>
	 * @param db データーベースオブジェクト
	 * @param videoId 動画ID
	 * @param values レコードデータ
	 * @return 処理結果
	 */
	private static boolean upsertVideo(SQLiteDatabase db, String videoId, ContentValues values) {
		boolean isSuccess = true;
		// An existing row, soft-deleted or not, is updated with filtered columns and must change
		// at least one row to succeed. A missing row is inserted with CONFLICT_IGNORE, where an
		// ignored duplicate still counts as success.
		if (videoExists(db, videoId)) {
			ContentValues filteredValues = filterUpdateValues(values);
			String[] whereArgs = { videoId };
			int i = db.update("tbl_video", filteredValues, "video_id = ?", whereArgs);
			if (i > 0) {
				Logger.verbose(TAG, String.format("update success (%s)", "tbl_video"));
			} else {
				Logger.error(TAG, String.format("update failed (%s)", "tbl_video"));
				isSuccess = false;
			}
		} else {
			isSuccess = insertVideo(db, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		return isSuccess;
	}

	/**
	 * 動画テーブルのレコードを削除する(ソフトデリート／ハードデリート)
	 * @param db SQLiteデータベース
	 * @param videoId 削除対象動画ID
	 * @param isHardDeletion ハードデリート有無
	 *
	 * @return 操作実行の成功・失敗
	 */
	private static boolean removeVideo(SQLiteDatabase db, String videoId, boolean isHardDeletion) {
		boolean isSuccess = true;
		ContentValues values = new ContentValues();
		values.put("del_flg", 1);
		values.put("update_date", DateTimeUtils.getCurrentDateTime());
		int i;
		String[] whereArgs = { videoId };
		// Soft delete sets del_flg to 1 and stamps update_date; hard delete removes the row, and
		// the prepared values are then unused.
		if (!isHardDeletion) {
			i = db.update("tbl_video", values, "video_id = ?", whereArgs);
		} else {
			i = db.delete("tbl_video", "video_id = ?", whereArgs);
		}
		// Zero affected rows is logged but still counts as success, so deleting an absent video
		// does not fail the caller's transaction.
		if (i > 0) {
			Logger.verbose(TAG, String.format("delete success (%s)", "tbl_video"));
		} else if (i == 0) {
			Logger.verbose(TAG, String.format("deleted none (%s)", "tbl_video"));
		} else {
			Logger.error(TAG, String.format("delete failed (%s)", "tbl_video"));
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * ジャンルテーブルへレコードを追加する
	 * @param db SQLiteDatabaseオブジェクト
	 * @param datas ContentValuesオブジェクトリスト(追加データ)
	 *
	 * @return 処理結果
	 */
	private static boolean insertGenres(SQLiteDatabase db, ArrayList<ContentValues> datas) {
		int insertCount = 0;
		boolean isSuccess = false;
		if (datas != null) {
			// Each row gets create_date and update_date written into the caller's own
			// ContentValues before insert. The loop stops at the first insert that returns -1, and
			// the listener runs once per row that was inserted.
			for (ContentValues values : datas) {
				values.put("create_date", DateTimeUtils.getCurrentDateTime());
				values.put("update_date", DateTimeUtils.getCurrentDateTime());
				long index = db.insert("tbl_genre", "0", values);

				if (index == -1) {
					break;
				}

				if (listener != null) {
					listener.run();
				}

				insertCount++;
			}

			// An empty list counts as success, and so does a full insert. Otherwise the shortfall
			// is logged, e.g. 3/5, and false makes importBundle roll back. A null list returns
			// false.
			if (datas.size() == 0) {
				Logger.verbose(TAG, String.format("insert passed (%s)", "tbl_genre"));
				isSuccess = true;
			} else if (insertCount == datas.size()) {
				Logger.verbose(TAG, String.format("insert success (%s)", "tbl_genre"));
				isSuccess = true;
			} else {
				Logger.warning(TAG, String.format("insert data loss happen(%d/%d) - (%s)", insertCount, datas.size(), "tbl_genre"));
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * 最大の再生順IDを取得する
	 * @param db データベース
	 * @return 最大値
	 */
	private static int queryMaxPlayOrder(SQLiteDatabase db) {
		int result = 0;
		// Takes the highest play_order among favorites that are not soft-deleted. The aggregate
		// always returns one row, whose value is NULL when no such favorites exist. Any error
		// returns 0.
		String sqlSelect = "SELECT MAX(play_order) as max_order "
				+ " FROM tbl_video AS t1 "
				+ " WHERE 1 = 1 ";
		sqlSelect += " AND t1.favorite_flg = 1 ";
		sqlSelect += " AND t1.del_flg = 0 ";

		try {
			Cursor c = db.rawQuery(sqlSelect, null);
			if (c != null) {
				c.moveToFirst();
				if (c.getCount() != 0) {
					int index = c.getColumnIndex("max_order");
					result = c.getInt(index);
				}
				c.close();
			}

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 全てのテーブルの全データを削除する
	 * @param context コンテキスト
	 */
	public static void clearAll(Context context) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			// Clears four tables in one transaction using the where clause "1", which matches
			// every row. tbl_tweet_block and tbl_category are not cleared.
			db.beginTransaction();

			db.delete("tbl_genre", "1", null);
			db.delete("tbl_wiki_site", "1", null);
			db.delete("tbl_video", "1", null);
			db.delete("tbl_keyword", "1", null);

			db.setTransactionSuccessful();

			// The transaction is ended before VACUUM, which SQLite refuses inside a transaction.
			// The finally check then finds no open transaction.
			db.endTransaction();
			db.execSQL("VACUUM");

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			DatabaseManager.close();
		}
	}

	/**
	 * フェイバリットに追加する
	 * @param context コンテキスト
	 * @param videoId 動画ID
	 * @param values ContentValues
	 * @return 成功か失敗か
	 */
	public static boolean addFavorite(Context context, String videoId, ContentValues values) throws DataAlreadyExistException, DataOverMaxLimitException, IntMaxOverflowException {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();

			// Checks run in order: already a favorite throws DataAlreadyExistException, then no
			// room throws DataOverMaxLimitException, then an overflowing play order throws
			// IntMaxOverflowException. Each is thrown inside try and rethrown by its own catch
			// below so the generic catch cannot swallow it, while finally still rolls back and
			// closes.
			if (isFavorite(db, videoId)) {
				throw new DataAlreadyExistException();
			} else if (!hasFavoriteRoom(db)) {
				throw new DataOverMaxLimitException();
			} else {
				// The new favorite goes after the current last one: a highest play_order of 7
				// gives 8. A value already at Integer.MAX_VALUE cannot be incremented and throws
				// instead.
				int maxOrder = queryMaxPlayOrder(db);
				if (maxOrder < Integer.MAX_VALUE) {
					maxOrder += 1;
				} else {
					throw new IntMaxOverflowException();
				}

				// A null values object writes nothing and returns false after rollback.
				if (values != null) {
					values.put("favorite_flg", true);
					values.put("play_order", maxOrder);//最大値+1を設定
					values.put("del_flg", false);
					// For an existing row, the update path applies favorite_flg, play_order and
					// del_flg, so favoriting a soft-deleted video also revives it.
					isSuccess = upsertVideo(db, videoId, values);
				}

				if (isSuccess) {
					db.setTransactionSuccessful();
					isSuccess = true;
				}
			}
		} catch (DataAlreadyExistException e) {
			throw e;
		} catch (DataOverMaxLimitException e) {
			throw e;
		} catch (IntMaxOverflowException e) {
			throw e;
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	/**
	 * ツイートユーザのBlock情報をツイートユーザテーブルへ追加する
	 * @param db データベース
	 * @param values 追加値
	 * @param conflictAlgorithm コンフリクトアルゴリズム
	 * @return 処理結果
	 */
	private static boolean insertTweetBlock(SQLiteDatabase db, ContentValues values, int conflictAlgorithm) {
		boolean isSuccess = true;
		// Same conflict handling as insertVideo: under CONFLICT_IGNORE a skipped duplicate
		// screen_name counts as success.
		ContentValues cv = new ContentValues();
		cv.put("screen_name", values.getAsString("screen_name"));//スクリーン名
		cv.put("block_flg", values.getAsBoolean("block_flg"));//Block/Unblockフラグ
		cv.put("create_date", DateTimeUtils.getCurrentDateTime());//登録日時
		cv.put("update_date", DateTimeUtils.getCurrentDateTime());//更新日時
		long index = db.insertWithOnConflict("tbl_tweet_block", "0", cv, conflictAlgorithm);
		switch (conflictAlgorithm) {
			case SQLiteDatabase.CONFLICT_IGNORE:
				if (index != -1) {
					Logger.verbose(TAG, String.format("insert success (%s)", "tbl_tweet_block"));
				} else {
					index = 0;
					Logger.verbose(TAG, String.format("insert ignore (%s)", "tbl_tweet_block"));
				}
				break;
			default:
				if (index != -1) {
					Logger.verbose(TAG, String.format("insert success (%s)", "tbl_tweet_block"));
				} else {
					Logger.error(TAG, String.format("insert failed (%s)", "tbl_tweet_block"));
					isSuccess = false;
				}
				break;
		}
		cv.put("vid", index);//参照キー
		return isSuccess;
	}

	/**
	 * 動画が存在するかを返す<br>
	 * ＜条件＞<br>
	 * ・（未登録）登録なし<br>
	 * ・（登録済み）登録あり<br>
	 * @param db データベース
	 * @param videoId 動画ID
	 * @return 処理結果
	 */
	private static boolean videoExists(SQLiteDatabase db, String videoId) {
		// Counts rows regardless of del_flg, so soft-deleted videos count as existing. A query
		// error returns false.
		boolean isExists = true;
		try {
			assert db != null;
			// 有効件数をカウント
			long count = DatabaseUtils.queryNumEntries(db, "tbl_video"
					, "video_id = ? "
					, new String[] { videoId }
			);
			if (count == 0) {
				isExists = false;
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isExists = false;
		}
		return isExists;
	}

	/**
	 * チャンネルカテゴリテーブルへレコードを追加する
	 * @param db データベース
	 * @param datas 追加データ
	 * @return 処理結果
	 */
	private static boolean insertCategories(SQLiteDatabase db, ArrayList<ContentValues> datas) {
		int insertCount = 0;
		boolean isSuccess = false;
		if (datas != null) {
			// Same pattern as insertGenres: stamp both dates into each caller row, stop at the
			// first failed insert, and run the listener per inserted row.
			for (ContentValues values : datas) {
				values.put("create_date", DateTimeUtils.getCurrentDateTime());
				values.put("update_date", DateTimeUtils.getCurrentDateTime());
				long index = db.insert("tbl_category", "0", values);

				if (index == -1) {
					break;
				}

				if (listener != null) {
					listener.run();
				}

				insertCount++;
			}

			if (datas.size() == 0) {
				Logger.verbose(TAG, String.format("insert passed (%s)", "tbl_category"));
				isSuccess = true;
			} else if (insertCount == datas.size()) {
				Logger.verbose(TAG, String.format("insert success (%s)", "tbl_category"));
				isSuccess = true;
			} else {
				Logger.warning(TAG, String.format("insert data loss happen(%d/%d) - (%s)", insertCount, datas.size(), "tbl_category"));
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * 指定の動画IDをもとに動画テーブルからレコード取得する
	 * @param db データーベースオブジェクト
	 * @param videoId 動画ID
	 *
	 * @return 検索結果
	 */
	private static Cursor queryVideo(SQLiteDatabase db, String videoId) {
		// Returns a cursor over every column of the matching rows, or null on error. The caller
		// must close it, as saveVideo does.
		Cursor result = null;
		try {
			assert db != null;
			String selection = "video_id = ? ";
			String[] selectionArgs = { videoId };
			result = db.query("tbl_video", null, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 動画のレコードを追加／更新する
	 * @param context コンテキスト
	 * @param videoId 動画ID
	 * @param values 更新値
	 * @return 処理結果
	 */
	public static boolean updateVideo(Context context, String videoId, ContentValues values) {
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		try {
			// DB接続
			db = DatabaseManager.open(context, DatabaseMode.WRITABLE);
			assert db != null;
			db.beginTransaction();
			// レコード更新
			isSuccess = upsertVideo(db, videoId, values);

			if (isSuccess) {
				db.setTransactionSuccessful();
				isSuccess = true;
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isSuccess = false;
		} finally {
			assert db != null;
			db.endTransaction();
			DatabaseManager.close();
		}
		return isSuccess;
	}

	/**
	 * 不要な動画データ(未再生または削除フラグ付き)を削除する
	 * @param db SQLiteデータベース
	 * @return 処理結果
	 */
	private static boolean deleteStaleVideos(SQLiteDatabase db) {
		boolean isSuccess = true;

		ContentValues values = new ContentValues();
		values.put("del_flg", 1);
		values.put("update_date", DateTimeUtils.getCurrentDateTime());
		// Hard-deletes every row with a played_count of 0 or a set del_flg, which permanently
		// removes soft-deleted videos. The values prepared above are not passed to the delete.
		int i = db.delete("tbl_video", "played_count = 0 "
				+ " OR del_flg = 1 "
				, null);

		if (i > 0) {
			Logger.verbose(TAG, String.format("cleanup success (%s)", "tbl_video"));
		} else if (i == 0) {
			Logger.verbose(TAG, String.format("cleanup none (%s)", "tbl_video"));
		} else {
			Logger.error(TAG, String.format("cleanup failed (%s)", "tbl_video"));
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Wikiサイトテーブルへレコードを追加する
	 * @param db SQLiteDatabaseオブジェクト
	 * @param datas ContentValuesオブジェクトリスト(追加データ)
	 *
	 * @return 実行結果
	 */
	private static boolean insertWikiSites(SQLiteDatabase db, ArrayList<ContentValues> datas) {
		int insertCount = 0;
		boolean isSuccess = false;

		if (datas != null) {
			// Unlike the other import helpers, no create_date or update_date is stamped here; rows
			// are inserted exactly as given.
			for (ContentValues values : datas) {
				long index = db.insert("tbl_wiki_site", "0", values);

				if (index == -1) {
					break;
				}

				if (listener != null) {
					listener.run();
				}

				insertCount++;
			}

			if (datas.size() == 0) {
				Logger.verbose(TAG, String.format("insert passed (%s)", "tbl_wiki_site"));
				isSuccess = true;
			} else if (insertCount == datas.size()) {
				Logger.verbose(TAG, String.format("insert success (%s)", "tbl_wiki_site"));
				isSuccess = true;
			} else {
				Logger.warning(TAG, String.format("insert data loss happen(%d/%d) - (%s)", insertCount, datas.size(), "tbl_wiki_site"));
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * 動画がフェイバリットに存在するかを返す<br>
	 * ＜条件＞<br>
	 * ・フラグOFF：未登録<br>
	 * ・フラグON：登録済み<br>
	 * @param db データベース
	 * @param videoId 動画ID
	 * @return 処理結果
	 */
	private static boolean isFavorite(SQLiteDatabase db, String videoId) {
		// Only favorites that are not soft-deleted count. A query error returns false, so
		// addFavorite goes on to its room check.
		boolean isFavorite = true;
		try {
			assert db != null;
			// フェイバリットレコードをカウント
			long count = DatabaseUtils.queryNumEntries(db, "tbl_video"
					, "video_id = ? "
					+ " AND favorite_flg = 1 "
					+ " AND del_flg = 0 "
					, new String[] { videoId }
			);
			if (count == 0) {
				isFavorite = false;
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			isFavorite = false;
		}
		return isFavorite;
	}

	/**
	 * キーワードテーブルへレコードを追加する
	 * @param db SQLiteDatabaseオブジェクト
	 * @param datas ContentValuesオブジェクトリスト(追加データ)
	 *
	 * @return 実行結果
	 */
	private static boolean insertKeywords(SQLiteDatabase db, ArrayList<ContentValues> datas) {
		int insertCount = 0;
		boolean isSuccess = false;
		if (datas != null) {
			// Same pattern as insertGenres: stamp both dates into each caller row, stop at the
			// first failed insert, and run the listener per inserted row; an empty list succeeds.
			for (ContentValues values : datas) {
				values.put("create_date", DateTimeUtils.getCurrentDateTime());
				values.put("update_date", DateTimeUtils.getCurrentDateTime());
				long index = db.insert("tbl_keyword", "0", values);

				if (index == -1) {
					break;
				}

				if (listener != null) {
					listener.run();
				}

				insertCount++;
			}

			if (datas.size() == 0) {
				Logger.verbose(TAG, String.format("insert passed (%s)", "tbl_keyword"));
				isSuccess = true;
			} else if (insertCount == datas.size()) {
				Logger.verbose(TAG, String.format("insert success (%s)", "tbl_keyword"));
				isSuccess = true;
			} else {
				Logger.warning(TAG, String.format("insert data loss happen(%d/%d) - (%s)", insertCount, datas.size(), "tbl_keyword"));
				isSuccess = false;
			}
		}
		return isSuccess;
	}
}
