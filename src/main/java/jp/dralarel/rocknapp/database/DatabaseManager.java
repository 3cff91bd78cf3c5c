/*
 * Serializes access to the database through one static helper and one static connection, guarded
 * by a monitor. open blocks while another caller holds the database, then opens a new helper as
 * readable or writable. close releases both and wakes one waiter, so every open needs a matching
 * close. checkIntegrity synchronizes on the class, not on lock.
 */
package jp.dralarel.rocknapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.dralarel.common.log.Logger;

/**
 * DBマネージャ クラス。
 *
 */
public class DatabaseManager {
  /** クラスタグ。 */
  private static final String TAG = DatabaseManager.class.getSimpleName();

  /**
   * 使用中フラグ。
   */
  private static boolean inUse = false;
  
  /**
   * ロックオブジェクト。 
   */
  private static final Object lock = new Object();

  private static DatabaseHelper helper = null;
  private static SQLiteDatabase database = null;

  /**
   * データベースをオープンする。
   * 
   * @param context コンテキスト
   * @param mode DB アクセスモード。
   * 
   * @return DB オブジェクト。
   */
  public static SQLiteDatabase open(Context context, DatabaseMode mode) throws InterruptedException {
    SQLiteDatabase result = null;
    
    synchronized (lock) {
      // The loop checks inUse again after every wake-up, so a woken caller goes back to waiting if
      // another caller has taken the database first.
      while (inUse) {
        lock.wait();
      }
      
      inUse = true;

      helper = new DatabaseHelper(context);
      if (mode == DatabaseMode.READABLE) {
        database = helper.getReadableDatabase();
      } else {
        database = helper.getWritableDatabase();
      }
      result = database;
      
      Logger.verbose(TAG, "opened.");
    }
    
    return result;
  }
  
  /**
   * データベースをクローズする。
   */
  public static void close() {
    synchronized (lock) {
      if (database != null) {
        database.close();
        database = null;
      }
      if (helper != null) {
        helper.close();
        helper = null;
      }
      
      inUse = false;
      // notify wakes one waiting open; the others keep waiting for a later close.
      lock.notify();
      
      Logger.verbose(TAG, "closed.");
    }
  }
  
  /**
   * データベースの整合性をチェックする。
   * 
   * @param context コンテキスト
   * 
   * @return 整合性に問題がない場合、true
   */
  public static synchronized boolean checkIntegrity(Context context) {
    boolean result = false;

    DatabaseHelper helper = null;
    try {
      helper = new DatabaseHelper(context);
      // Requesting a readable database here also runs onCreate or onUpgrade for a new or older
      // file.
      SQLiteDatabase db = helper.getReadableDatabase();
      
      if (db != null) {
        result = db.isDatabaseIntegrityOk();
        db.close();
      }
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    } finally {
      if (helper != null) {
        helper.close();
      }
    }

    return result;
  }

}
