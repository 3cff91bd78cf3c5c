/*
 * Builds the app's SQLite schema for a new database file and rebuilds it when the file's version
 * is older than 2. SQLiteOpenHelper calls onCreate or onUpgrade when a database is first
 * requested, and each of them picks one of two table sets by the same fixed string comparison.
 * createTables issues the CREATE TABLE statements and then the index statements from GenreIndexes
 * and VideoIndexes. upgradeTables drops the old tables and their index statements and then calls
 * onCreate again, so existing rows are not carried over.
 */
package jp.dralarel.rocknapp.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.AppConfig;

/**
 * データベース生成／アップグレード クラス。
 *
 */
@SuppressLint("DefaultLocale")
class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * コンストラクタ
   * 
   * @param context コンテキスト
   */
  public DatabaseHelper(Context context) {
    // Schema version 2: SQLiteOpenHelper calls onCreate for a new file, or onUpgrade when the
    // stored version is lower, for example a version 1 file reaching upgradeTables with oldVersion
    // 1.
    super(context, AppConfig.DATABASE_NAME, null, 2);
  }

  /**
   * テーブル群を作成する。
   * 
   * @param db データベース
   */
  private void createTables(SQLiteDatabase db) {
    // ジャンルテーブル
    db.execSQL("CREATE TABLE tbl_genre  ( genre_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_code INT NOT NULL, genre_name TEXT NOT NULL, language TEXT DEFAULT 'en', channel_id TEXT, del_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
    // Index statements from GenreIndexes run in array order right after tbl_genre is created,
    // inside the same onCreate call.
    for (String sql : GenreIndexes.createIndexes) {
      db.execSQL(sql);
    }
    
    // Wikiサイトテーブル
    db.execSQL("CREATE TABLE tbl_wiki_site  ( wiki_site_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, language TEXT DEFAULT 'en', type TEXT NOT NULL  );");
    
    // 動画テーブル
    db.execSQL("CREATE TABLE tbl_video  ( vid INTEGER PRIMARY KEY AUTOINCREMENT, video_id TEXT UNIQUE ON CONFLICT IGNORE, published_date DATETIME , title TEXT , play_order INT , played_count INT DEFAULT 0 , favorite_flg INT DEFAULT 0 , del_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
    // video_id is UNIQUE ON CONFLICT IGNORE, so inserting a row whose video_id already exists
    // skips that row instead of raising an error; the VideoIndexes statements run after the table
    // is created.
    for (String sql : VideoIndexes.createIndexes) {
      db.execSQL(sql);
    }

    // キーワードテーブル
    db.execSQL("CREATE TABLE tbl_keyword  ( keyword_id INTEGER PRIMARY KEY AUTOINCREMENT, keycode INT NOT NULL, keyword TEXT NOT NULL, language TEXT DEFAULT 'en', type TEXT NOT NULL, category_code INT DEFAULT 0 , favorite_flg INT DEFAULT 0 , del_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
    
    // screen_name has no uniqueness constraint, so the same name can become several rows;
    // block_flg, like the other flags, defaults to 0.
    db.execSQL("CREATE TABLE tbl_tweet_block  ( tweet_block_id INTEGER PRIMARY KEY AUTOINCREMENT, screen_name TEXT NOT NULL, block_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
  }

  /**
   * テーブルを作成する（ヘルスナウ用）。<br>
   * 
   * @param db データベース
   */
  private void createAlternateTables(SQLiteDatabase db) {
    // Creates tbl_category, whose language defaults to 'ja', in place of tbl_genre; the remaining
    // tables match createTables column for column.
    db.execSQL("CREATE TABLE tbl_category  ( category_id INTEGER PRIMARY KEY AUTOINCREMENT, category_code INT NOT NULL, category_name TEXT NOT NULL, language TEXT DEFAULT 'ja', del_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
    db.execSQL("CREATE TABLE tbl_wiki_site  ( wiki_site_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, language TEXT DEFAULT 'en', type TEXT NOT NULL  );");
    db.execSQL("CREATE TABLE tbl_video  ( vid INTEGER PRIMARY KEY AUTOINCREMENT, video_id TEXT UNIQUE ON CONFLICT IGNORE, published_date DATETIME , title TEXT , play_order INT , played_count INT DEFAULT 0 , favorite_flg INT DEFAULT 0 , del_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
    for (String sql : VideoIndexes.createIndexes) {
      db.execSQL(sql);
    }
    db.execSQL("CREATE TABLE tbl_keyword  ( keyword_id INTEGER PRIMARY KEY AUTOINCREMENT, keycode INT NOT NULL, keyword TEXT NOT NULL, language TEXT DEFAULT 'en', type TEXT NOT NULL, category_code INT DEFAULT 0 , favorite_flg INT DEFAULT 0 , del_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
    db.execSQL("CREATE TABLE tbl_tweet_block  ( tweet_block_id INTEGER PRIMARY KEY AUTOINCREMENT, screen_name TEXT NOT NULL, block_flg INT DEFAULT 0 , create_date DATETIME DEFAULT CURRENT_TIMESTAMP, update_date DATETIME DEFAULT CURRENT_TIMESTAMP  );");
  }
  
  /**
   * 古いバージョンのテーブル群を削除して作り直す。<br>
   * 
   * @param db データベース
   */
  private void upgradeTables(SQLiteDatabase db, int oldVersion) {
    // A version 1 file takes this branch: tbl_genre, tbl_channel, tbl_wiki_site, tbl_play_list,
    // tbl_video and tbl_keyword are dropped, along with the index drop statements listed for them.
    if(oldVersion < 2) {
      db.execSQL("DROP TABLE IF EXISTS tbl_genre; ");
      for (String sql : GenreIndexes.dropIndexes) {
        db.execSQL(sql);
      }
      db.execSQL("DROP TABLE IF EXISTS tbl_channel; ");
      for (String sql : ChannelIndexes.dropIndexes) {
        db.execSQL(sql);
      }
      db.execSQL("DROP TABLE IF EXISTS tbl_wiki_site; ");
      db.execSQL("DROP TABLE IF EXISTS tbl_play_list; ");
      for (String sql : PlayListIndexes.dropIndexes) {
        db.execSQL(sql);
      }
      db.execSQL("DROP TABLE IF EXISTS tbl_video; ");
      for(String sql : VideoIndexes.dropIndexes) {
        db.execSQL(sql);
      }
      db.execSQL("DROP TABLE IF EXISTS tbl_keyword; ");
      this.onCreate(db);
    } else if(oldVersion < 3) {
      db.execSQL("DROP TABLE IF EXISTS tbl_channel; ");
      for (String sql : ChannelIndexes.dropIndexes) {
        db.execSQL(sql);
      } 
      db.execSQL("DROP TABLE IF EXISTS tbl_play_list; ");
      for(String sql : PlayListIndexes.dropIndexes) {
        db.execSQL(sql);
      }
      db.execSQL("DROP TABLE IF EXISTS tbl_keyword; ");
      this.onCreate(db);
    }
  }
  
  /**
   * アップグレードをログに出力する（ヘルスナウ用）。
   * <br>
   * 
   * @param db データベース
   */
  private void logUpgrade(SQLiteDatabase db, int oldVersion) {
    // On this path the schema is left as it is; only the database's description and the old
    // version are logged, for example the text followed by ", 1".
    Logger.verbose("NONE", String.format("%s, %d", db.toString(), oldVersion));
  }
  
  /**
   * DB作成
   * CREATE TABLE
   * CREATE INDEX
   * 即実行
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Which schema gets built depends only on the two string literals compared here.
    if("rocknapp".equals("healthnow")) {
      createAlternateTables(db);
    } else {
      createTables(db);
    }
  }


  /**
   * DBアップグレード時に動作
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Uses the same literal comparison as onCreate, so the upgrade path follows the same schema
    // variant as creation.
    if("rocknapp".equals("healthnow")) {
      logUpgrade(db, oldVersion);
    } else {
      upgradeTables(db, oldVersion);
    }

  }

}
