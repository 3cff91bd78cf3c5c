/*
 * Carries the seed lists from DatabaseInitTask to VideoDatabase.importBundle, together with the
 * task that created it.
 */
package jp.dralarel.rocknapp.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * 初期データセットクラス。
 *
 */
public class InitialDataSet {
  /** ジャンルリスト */
  ArrayList<ContentValues> genres;
  
  /** カテゴリーリスト */
  ArrayList<ContentValues> categories;
  
  /** Wikiサイトリスト */
  ArrayList<ContentValues> wikiSites;
  
  /** キーワードリスト */
  ArrayList<ContentValues> keywords;
  
  /** タスク */
  final DatabaseInitTask task;
  
  /**
   * コンストラクタ。
   * 
   * @param task タスク。
   */
  public InitialDataSet(DatabaseInitTask task) {
    this.task = task;
  }
  
  /**
   * トータルデータ数を取得する。
   * 
   * @return トータルデータ数。
   */
  int count() {
    int result = 0;
  
    // Sums the three lists of the active variant; a null list throws, and the catch then returns
    // the total so far, for example 10 genres followed by a null wikiSites gives 10.
    try {
      if("rocknapp".equals("healthnow")) {
        result += this.categories.size();
        result += this.wikiSites.size();
        result += this.keywords.size();
      } else {
        result += this.genres.size();
        result += this.wikiSites.size();
        result += this.keywords.size();
      }
    }catch(Exception e) {
      // do nothing.
    }
  
    return result;
  }
  
}
