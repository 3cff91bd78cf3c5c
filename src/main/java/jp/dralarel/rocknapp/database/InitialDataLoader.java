/*
 * Reads the seed rows for the first-launch import from CSV raw resources into lists of
 * ContentValues, with one map per data row keyed by the lowercased header names. For wiki sites
 * and keywords, the public loaders also name an ID column whose value is stored as null instead of
 * the value in the file.
 */
package jp.dralarel.rocknapp.database;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.dralarel.dancenapp.R;
import jp.dralarel.util.CsvReader;

class InitialDataLoader {

  /**
   * ジャンルの初期データを読み込む。
   * 
   * @param context コンテキスト
   * @throws IOException IO例外
   */
  static public ArrayList<ContentValues> loadGenres(Context context) throws IOException {
    return loadRawTable(context, R.raw.genre, null);
  }
  
  static private ArrayList<ContentValues> loadRawTable(Context context, int tableId, String ignoreField) throws IOException {
    ArrayList<ContentValues> result = new ArrayList<ContentValues>();
    InputStream inputStream = context.getResources().openRawResource(tableId);
    List<String[]> data = CsvReader.readRows(inputStream);

    // The first row is the header; an empty list makes get(0) throw, and a data row shorter than
    // the header throws at row[j].
    String[] header = data.get(0);
    for(int i = 0; i < header.length; i++) {
      // Headers are lowercased in place, for example "Keyword_ID" becomes "keyword_id", so they
      // can match the lowercase ignoreField.
      header[i] = header[i].toLowerCase();
    }

    String[] row = null;
    for(int i = 1; i < data.size(); i++) {
      row = data.get(i);
      ContentValues record = new ContentValues();
      for(int j = 0; j < header.length; j++) {
        if(ignoreField != null) {
          if(ignoreField.equals(header[j])) {
            // The (Byte) cast selects a single put overload for the null value, so this column is
            // stored as null whatever the file holds.
            record.put(header[j], (Byte)null);
          } else {
            record.put(header[j], row[j]);
          }
        } else {
          record.put(header[j], row[j]);
        }
      }
      result.add(record);
    }

    inputStream.close();

    return result;
  }

  /**
   * カテゴリーの初期データを読み込む。
   * 
   * @param context コンテキスト
   * @throws IOException IO例外
   */
  static public ArrayList<ContentValues> loadCategories(Context context) throws IOException {
    return loadRawTable(context, R.raw.category, null);
  }

  /**
   * Wikiサイトの初期データを読み込む。
   * 
   * @param context コンテキスト
   * @throws IOException IO例外
   */
  static public ArrayList<ContentValues> loadWikiSites(Context context) throws IOException {
    return loadRawTable(context, R.raw.wiki_site, "wiki_site_id".toLowerCase());
  }

  /**
   * キーワードの初期データを読み込む。
   * 
   * @param context コンテキスト
   * @throws IOException IO例外
   */
  static public ArrayList<ContentValues> loadKeywords(Context context) throws IOException {
    return loadRawTable(context, R.raw.keyword, "keyword_id".toLowerCase());
  }
}
