/*
 * Reads the app's SQLite tables for keywords, categories, videos, blocked tweet screen names and
 * wiki sites, with static methods only. Each public method opens the database through
 * DatabaseManager in readable mode and copies cursor rows into ContentValues or String lists. It
 * closes the database again in a finally block. The private helpers fillLocalizedKeywords,
 * findCategoryName and findWikiUrl take the already-open database, so they must run before that
 * close. Keyword and video queries skip rows whose del_flg is not 0. Failures are logged and
 * swallowed, so callers get whatever rows were gathered before the error.
 */
package jp.dralarel.rocknapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.dralarel.common.log.Logger;
import jp.dralarel.util.LocaleUtils;

public class ContentDao {

    private static final String TAG = ContentDao.class.getSimpleName();

    /**
     * Returns English featured keywords whose text starts with initial, ordered by keycode; on
     * any exception it logs and returns whatever rows were collected so far.
     */
    public static ArrayList<ContentValues> loadKeywordsByInitial(Context context, Character initial, String refLanguage) {
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            // Only English rows are read here, so every entry gets a default keyword and
            // fillLocalizedKeywords looks up the alias in refLanguage.
            String selection = "keyword LIKE ? " + " AND type = ? " + " AND del_flg = 0 " /* 削除フラグ = 0 */ + " AND language = 'en' ";
            // SQLite LIKE ignores ASCII case by default, so initial 'b' builds the pattern "b%"
            // and matches both "Bass" and "bass"; any % or _ in the text also acts as a wildcard.
            String[] selectionArgs = new String[]{
                initial + "%",   /* キーワード頭文字:arg1 */
                "featured",   /* タイプキーワード:arg2 */
            };
            String orderBy = "keycode ASC " /* 番組コード:ASC */;
            // The null column list selects every column, and the trailing null leaves the row
            // count unlimited.
            Cursor cursor = db.query("tbl_keyword", null, selection, selectionArgs, null, null, orderBy, null);
            if (cursor != null) {
                // moveToFirst plus a loop bounded by getCount reads each row exactly once; with an
                // empty cursor the count is 0, the loop is skipped and the list stays empty.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContentValues contentValues = new ContentValues();
                    String language = cursor.getString(cursor.getColumnIndex("language"));
                    Integer keycode = cursor.getInt(cursor.getColumnIndex("keycode"));
                    String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                    contentValues.put("keycode", keycode);    /* 番組コード */
                    contentValues.put("keyword", keyword);    /** 一応 */
                    // The same text is stored under the plain keyword key and under the
                    // default-keyword key; fillLocalizedKeywords checks the default-keyword key to
                    // decide which language to look up.
                    contentValues.put("dancenapp.cell_default_keyword", keyword);    /** デフォルトキーワード用 */
                    contentValues.put("language", language);    /* 言語 */
                    result.add(contentValues);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            // The lookup reuses db, so it has to stay inside the try, ahead of the close in the
            // finally block.
            if (refLanguage != null) {
                fillLocalizedKeywords(db, result, refLanguage);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            DatabaseManager.close();
        }

        return result;
    }

    /**
     * Substring search over featured keywords; the language filter is dropped when refLanguage
     * is given, so rows of every language come back.
     */
    public static ArrayList<ContentValues> searchKeywords(Context context, String keyword, String refLanguage) {
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            String selection = "keyword LIKE ? " + " AND type = ? " + " AND del_flg = 0 " /* 削除フラグ = 0 */;
            String[] selectionArgs = new String[]{
                "%" + keyword + "%",    /* キーワード名:arg1 */
                "featured",   /* タイプキーワード:arg2 */
            };
            // Example: keyword "rock" with refLanguage null gives "%rock%" plus language = 'en';
            // with refLanguage "fr", rows of every language containing "rock" come back.
            if (refLanguage == null) {
                selection += " AND language = 'en' ";
            }
            String orderBy = "keycode ASC " /* 番組コード:ASC */;
            Cursor cursor = db.query("tbl_keyword", null, selection, selectionArgs, null, null, orderBy, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContentValues contentValues = new ContentValues();
                    String language = cursor.getString(cursor.getColumnIndex("language"));
                    Integer keycode = cursor.getInt(cursor.getColumnIndex("keycode"));
                    String keyword1 = cursor.getString(cursor.getColumnIndex("keyword"));
                    // English rows become default-keyword entries. Every other language becomes an
                    // alias entry with no plain keyword key, which makes fillLocalizedKeywords
                    // fetch the English text for it.
                    if (language.equals("en")) {
                    	contentValues.put("keycode", keycode);    /* 番組コード */            
                    	contentValues.put("keyword", keyword1);    /** 一応 */
                    	contentValues.put("dancenapp.cell_default_keyword", keyword1);    /** デフォルトキーワード */
                    	contentValues.put("language", language);    /* 言語 */            	
                    }
                    else {
                    	contentValues.put("keycode", keycode);    /* 番組コード */
                    	contentValues.put("dancenapp.cell_alias_keyword", keyword1);    /* 地域化キーワード */
                    	contentValues.put("language", language);    /* 言語 */
                    }
                    result.add(contentValues);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Example with refLanguage "fr": an English row with keycode 7 gains the fr text as
            // its alias, while a ja row with keycode 7 gains the English text as its default; the
            // two stay separate entries.
            if (refLanguage != null) {
                fillLocalizedKeywords(db, result, refLanguage);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            DatabaseManager.close();
        }

        return result;
    }

    /**
     * Rows are appended to the caller's list rather than replacing it; the boolean reports whether
     * the query finished.
     */
    public static boolean loadFavoriteVideos(Context context, int limit, ArrayList<ContentValues> result) {
        return queryVideos(context, true, false, limit, result);
    }


    /**
     * Prints every row of tableName through DatabaseUtils.dumpCurrentRow, which writes to standard
     * output, with no filter and no set order. The close has its own try, so a failing close is
     * only logged.
     */
    private static void dumpTable(Context context, String tableName) {
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            String selection = null;
            String[] selectionArgs = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    DatabaseUtils.dumpCurrentRow(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            try {
                DatabaseManager.close();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }

    }

    /**
     * For each entry, looks up the counterpart keyword with the same keycode: the refLanguage
     * text for English entries, the English text for localized ones. Entries lacking keycode or
     * either keyword are skipped.
     */
    private static void fillLocalizedKeywords(SQLiteDatabase db, ArrayList<ContentValues> result, String refLanguage) {
        for (ContentValues contentValues : result) {
            final String default_keyword = contentValues.getAsString("dancenapp.cell_default_keyword");
            final String alias_keyword = contentValues.getAsString("dancenapp.cell_alias_keyword");
            boolean useDefaultKeyword;
            // The default keyword is tested first, so an entry carrying both keys still looks up
            // the refLanguage text. An entry with no keycode reaches neither branch.
            if (default_keyword != null && contentValues.getAsInteger("keycode") != null) {
                useDefaultKeyword = true;
            }
            else if (alias_keyword != null && contentValues.getAsInteger("keycode") != null) {
                useDefaultKeyword = false;
            }
            else {
                continue;
            }
            String subSelection = "keycode = ? " + " AND type = ? " + " AND del_flg = 0 " /* 削除フラグ = 0 */;
            // The arguments are collected in a list because the third one, the language, is bound
            // only for default-keyword entries; the English branch writes 'en' into the SQL and
            // binds two arguments.
            ArrayList<String> subSelectionArgs = new ArrayList<String>();
            String subOrderBy = "keycode ASC " /* 番組コード:ASC */;
            subSelectionArgs.add(contentValues.getAsInteger("keycode").toString());   /* 番組コード */
            subSelectionArgs.add("featured");   /* タイプキーワード:arg2 */
            if (useDefaultKeyword) {
                subSelection += " AND language = ? ";
                subSelectionArgs.add(refLanguage);      /* 言語:arg3 */
            }
            else {
                subSelection += " AND language = 'en' ";
            }

            // Every candidate row shares the same keycode, so this ORDER BY does not choose among
            // them; whichever matching row the cursor returns first is used. One query runs per
            // entry.
            Cursor cursor2 = db.query("tbl_keyword", null, subSelection, subSelectionArgs.toArray(new String[subSelectionArgs.size()]), null, null, subOrderBy, null);
            if (cursor2 != null) {
                // If no row matches, the entry keeps only its own keyword.
                if (cursor2.moveToFirst()) {
                    String keyword2 = cursor2.getString(cursor2.getColumnIndex("keyword"));
                    if (!useDefaultKeyword) {
                        contentValues.put("dancenapp.cell_default_keyword", keyword2);
                    }
                    else {
                        contentValues.put("dancenapp.cell_alias_keyword", keyword2);
                    }
                }
                cursor2.close();
            }

        }
    }



    /**
     * Returns the category name for a code in the given language, or null when none matches or the
     * query fails. refLanguage must not be null, or toLowerCase throws before the try.
     */
    private static String findCategoryName(SQLiteDatabase db, Integer category_code, String refLanguage) {
        String result = null;
        String[] selectionArgs = new String[]{
            category_code.toString(),    /* カテゴリーコード:arg1 */
            refLanguage.toLowerCase(),   /* 言語:arg2 */
        };
        try {
            assert db != null;
            // WHERE 1 = 1 lets every following condition begin with AND.
            String sqlSelect = "";
            sqlSelect += "SELECT category_name FROM tbl_category AS t1";
            sqlSelect += "  WHERE 1 = 1 ";
            sqlSelect += " AND t1.category_code = ? ";
            sqlSelect += " AND t1.language = ? ";
            Cursor cursor = db.rawQuery(sqlSelect, selectionArgs);
            // Only the first matching row is read, and db is left open because the caller owns it.
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    result = cursor.getString(cursor.getColumnIndex("category_name"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Loads featured keywords with their category; an empty or null keyword matches all. Without
     * refLanguage only Japanese rows are read, and their category names are read in Japanese.
     */
    public static ArrayList<ContentValues> loadKeywordsWithCategory(Context context, String keyword, String refLanguage) {
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            String selection;
            String[] selectionArgs;
            // Example: keyword "" with refLanguage null selects every featured ja row, while
            // keyword "pop" with refLanguage "en" selects featured rows of any language whose text
            // contains "pop".
            if (keyword == null || keyword.isEmpty()) {
                selection = "type = ? " + " AND del_flg = 0 " /* 削除フラグ = 0 */;
                selectionArgs = new String[]{
                    "featured",   /* タイプキーワード:arg1 */
                };
            } else {
                selection = "keyword LIKE ? " + " AND type = ? " + " AND del_flg = 0 " /* 削除フラグ = 0 */;
                selectionArgs = new String[]{
                    "%" + keyword + "%",    /* キーワード名:arg1 */
                    "featured",   /* タイプキーワード:arg2 */
                };
            }
            if (refLanguage == null) {
                selection += " AND language = 'ja' ";
            }
            String orderBy = "keycode ASC " /* 番組コード:ASC */;
            Cursor cursor = db.query("tbl_keyword", null, selection, selectionArgs, null, null, orderBy, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContentValues contentValues = new ContentValues();
                    String language = cursor.getString(cursor.getColumnIndex("language"));
                    Integer keycode = cursor.getInt(cursor.getColumnIndex("keycode"));
                    String keyword1 = cursor.getString(cursor.getColumnIndex("keyword"));
                    Integer category_code = cursor.getInt(cursor.getColumnIndex("category_code"));
                    contentValues.put("keycode", keycode);    /* 番組コード */
                    contentValues.put("keyword", keyword1);    /** 一応 */
                    contentValues.put("dancenapp.cell_default_keyword", keyword1);    /** デフォルトキーワード用 */
                    contentValues.put("category_code", category_code);        /** カテゴリコード */
                    contentValues.put("language", language);    /* 言語 */
                    result.add(contentValues);
                    cursor.moveToNext();
                }
                cursor.close();
            }


        	// カテゴリ名を得る
        	ArrayList<Integer> used_category_code_list = new ArrayList<Integer>();
        	// The first entry of each category code, in keycode order, gets a section title, and
        	// later entries with that code lose category_code, so each code keeps a title on
        	// exactly one entry. Example: codes 3, 3, 5, 3 put titles on entries 1 and 3, and
        	// entries 2 and 4 drop their code.
        	for (int i = 0; i < result.size(); i++) {
        		ContentValues contentValues = result.get(i);
        		Integer category_code = contentValues.getAsInteger("category_code");
	        	if (category_code != null) {
	        		boolean added = false;
        			if (!used_category_code_list.contains(category_code)) {
	        			used_category_code_list.add(category_code);
	        			added = true;
	        		}
	        		if (added) {
            			// Each new code costs one category query on the still-open db. When no
            			// name is found, the title is stored as null.
            			contentValues.put("dancenapp.cell_section_title", findCategoryName(db, category_code, refLanguage != null ? refLanguage : "ja"));
	        		} else {
	        			contentValues.remove("category_code");
	        		}
        		}
        	}
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            DatabaseManager.close();
        }

        return result;
    }

	public static boolean loadPlayedVideos(Context context, int limit, ArrayList<ContentValues> result) {
		return queryVideos(context, false, true, limit, result);
	}

    /**
     * favoriteOnly is checked first, so it takes precedence if both flags are set. In the favorite
     * and history branches, a limit outside 1 to 50 becomes 50: 0 or 120 gives 50, while 20 stays
     * 20. The third branch passes the limit through unchanged.
     */
    private static boolean queryVideos(Context context, boolean favoriteOnly, boolean historyOnly, int limit, ArrayList<ContentValues> result) {
        boolean success = false;
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            String selection = "del_flg = 0 "; /* 削除フラグ = 0 */
            String orderBy = "";
            String sLimit = String.valueOf(limit);
            {
                if (favoriteOnly) {
                    selection += " AND favorite_flg = 1";
                    orderBy = "";
                    // Favorites come in play_order, with ties broken by the oldest update_date
                    // first.
                    orderBy += " play_order ASC ";
                    orderBy += ", update_date ASC ";
                    if (limit <= 0 || limit > 50) {
                        sLimit = String.valueOf(50);
                    }
                }
                else if (historyOnly) {
                	// History is any non-deleted video played at least once, newest update first.
                	selection += " AND played_count > 0";
                	orderBy = "";
                	orderBy += " update_date DESC";
                    if (limit <= 0 || limit > 50) {
                        sLimit = String.valueOf(50);
                    }
                }
                else {
                	orderBy = "";
                	orderBy += " update_date DESC";
                }
            }

            // selection has no placeholders, so no arguments are bound, and sLimit becomes the SQL
            // LIMIT.
            Cursor cursor = db.query("tbl_video", null, selection, null, null, null, orderBy, sLimit);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContentValues contentValues = new ContentValues();
                    String id = cursor.getString(cursor.getColumnIndex("video_id"));
                    String published_date = cursor.getString(cursor.getColumnIndex("published_date"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    Integer play_order = cursor.getInt(cursor.getColumnIndex("play_order"));
                    contentValues.put("video_id", id);    /* 映像ID */
                    contentValues.put("published_date", published_date);    /* 公開日時 */
                    contentValues.put("title", title);    /** タイトル */
                    contentValues.put("play_order", play_order);    /** お気に入り表示順 */
                    result.add(contentValues);
                    cursor.moveToNext();
                }
                cursor.close();
                // success turns true only after the whole cursor was read without an exception.
                success = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            DatabaseManager.close();
        }

        return success;
	}

	/**
	 * Returns only the keyword text of rows matching one language and type, in keycode order. An
	 * exception leaves a partial list, and a failing close is logged rather than thrown.
	 */
	public static ArrayList<String> loadKeywordNames(Context context, String language, String type) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            String selection = "language = ? " + " AND type = ? " + " AND del_flg = 0 " /* 削除フラグ = 0 */;
            String[] selectionArgs = new String[]{
                language,    /* 言語:arg1 */
                type,   /* タイプ:arg2 */
            };
            String orderBy = "keycode ASC " /* 番組コード:ASC */;
            Cursor cursor = db.query("tbl_keyword", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                    result.add(keyword);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            try {
                DatabaseManager.close();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }

        return result;
	}

	/**
	 * Returns the screen_name of each tbl_tweet_block row with block_flg = 1, in no set order.
	 * This query does not check del_flg.
	 */
	public static ArrayList<String> getBlockedScreenNames(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            assert db != null;
            String selection = "block_flg = 1 " /* ブロックフラグ = 1 */;
            String[] selectionArgs = null;
            String orderBy = null;
            Cursor cursor = db.query("tbl_tweet_block", null, selection, selectionArgs, null, null, orderBy, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String screen_name = cursor.getString(cursor.getColumnIndex("screen_name"));
                    result.add(screen_name);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            DatabaseManager.close();
        }

        return result;
	}

	/**
	 * Returns the url of the first tbl_wiki_site row for this language and type, or null when none
	 * matches or the query fails. There is no del_flg filter, and db stays open for the caller.
	 */
	private static String findWikiUrl(SQLiteDatabase db, String language, String type) {
        String result = null;
        try {
            assert db != null;
            String selection = "language = ? " + " AND type = ? ";
            String[] selectionArgs = new String[]{
                language,    /* 言語:arg1 */
                type,   /* タイプ:arg2 */
            };
            String orderBy = null;
            Cursor cursor = db.query("tbl_wiki_site", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    result = cursor.getString(cursor.getColumnIndex("url"));
                }
                cursor.close();
            }
        } catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
        return result;
	}
	
	/**
	 * Both lookups share one open database and use the language LocaleUtils.getLanguage reports. A
	 * missing row leaves null under "api" or "web", while a failure to open leaves the result
	 * empty, with neither key.
	 */
	public static ContentValues loadWikiSiteUrls(Context context) {
        ContentValues result = new ContentValues();
        String language = LocaleUtils.getLanguage();
        try {
            SQLiteDatabase db = DatabaseManager.open(context, DatabaseMode.READABLE);
            String api_url = findWikiUrl(db, language, "api");
            String web_url = findWikiUrl(db, language, "web");

            result.put("api", api_url);
            result.put("web", web_url);

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            try {
                DatabaseManager.close();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return result;
	}
	
	

    /**
     * Prints every tbl_video row through dumpTable, including rows whose del_flg is set.
     */
    public static void dumpVideoTable(Context context) {
        dumpTable(context, "tbl_video");
    }

}
