/*
 * Loads favorite or played videos for a loader-managed list on a background thread and caches the
 * last result. loadInBackground picks the ContentDao query by ListMode. deliverResult caches each
 * result and passes it on only while the loader is started. onStartLoading delivers the cache at
 * once and reloads when content has changed or nothing is cached. onStopLoading cancels a running
 * load, and onReset clears the cache.
 */
package jp.dralarel.rocknapp.database;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.ListMode;

/**
 * リストローダクラス。
 *
 */
public class ListLoader extends AsyncTaskLoader<ArrayList<ContentValues>> {

  /** クラスタグ。 */
  private static final String TAG = ListLoader.class.getSimpleName();

  /** キャッシュ結果。 */
  private ArrayList<ContentValues> cachedResult = null;
  
  /** リストタイプ */
  private ListMode listType = ListMode.FAVORITES;

  /**
   * リストローダコンストラクタ。
   * 
   * @param context コンテキスト
   * @param listType リストタイプ。
   */
  public ListLoader(Context context, ListMode listType) {
    super(context);
    this.listType = listType;
  }
  
  /**
   * お気に入りリスト読み込み。
   * 
   * @return お気に入りリスト。
   */
  private ArrayList<ContentValues> loadFavorites() {
    ArrayList<ContentValues> result = new ArrayList<ContentValues>();
    
    boolean success = false;
    try {
      // The call fills result and reports success; the list is returned either way, so this method
      // does not return null.
      success = ContentDao.loadFavoriteVideos(getContext(), 50, result);
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }
    
    if (success) {
      Logger.debug(TAG, "Favorites found.");
    } else {
      Logger.debug(TAG, "Favorites not found.");
    }
    
    return result;
  }
  
  /**
   * その他のリスト読み込み。
   * 
   * @return その他のリスト。
   */
  private ArrayList<ContentValues> loadHistory() {
    ArrayList<ContentValues> result = new ArrayList<ContentValues>();
    
    boolean success = false;
    try {
      success = ContentDao.loadPlayedVideos(getContext(), 50, result);
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }
    
    if (success) {
      Logger.debug(TAG, "Favorites found.");
    } else {
      Logger.debug(TAG, "Favorites not found.");
    }
    
    return result;
  }
  
  /**
   * リソースを解放する。
   * 
   * @param data 結果データ。
   */
  private void releaseResult(ArrayList<ContentValues> data) {
  }

  /**
   * Any mode other than FAVORITES loads played videos.
   */
  public ArrayList<ContentValues> loadData() {
    ArrayList<ContentValues> result;

    // リストタイプにより処理を変化させる。
    if (listType == ListMode.FAVORITES) {
      // お気に入りリスト。
      result = loadFavorites();
    }else {
      // その他のリスト。
      result = loadHistory();
    }

    return result;
  }

  /**
   * 結果をストアしてデリバーする。
   * 
   * @param data 結果データ。
   */
  public void storeAndDeliver(ArrayList<ContentValues> data) {
    // Data arriving after a reset is released and neither cached nor delivered.
    if (isReset()) 
    {
      // 無効な結果を開放する。
      if (data != null) 
      {
        releaseResult(data);
      }
      return;
    }
    
    // The new list is cached and delivered before the old one is released, so the consumer never
    // holds a list that has already been released.
    ArrayList<ContentValues> oldData = cachedResult;
    cachedResult = data;
    
    // While the loader is stopped the result is only cached; onStartLoading delivers it later.
    if (isStarted()) 
    {
      super.deliverResult(data);
    }
    
    if (oldData != null) 
    {
      releaseResult(oldData);
    }
  }
  
  /**
   * キャンセルを処理する。
   * 
   * @param data 結果データ。
   */
  public void handleCanceled(ArrayList<ContentValues> data) {
    super.onCanceled(data);
    releaseResult(data);
  }
  
  @Override
  public void deliverResult(ArrayList<ContentValues> data) {
    storeAndDeliver(data);
  }

  @Override
  public ArrayList<ContentValues> loadInBackground() {
    return loadData();
  }
  
  @Override
  public void onCanceled(ArrayList<ContentValues> data) {
    handleCanceled(data);
  }
  
  @Override
  protected void onReset() {
    super.onReset();
    
    // A running load is cancelled before the cache is cleared, so its result goes to onCanceled
    // instead of being cached.
    onStopLoading();
    
    if (cachedResult != null) {
      releaseResult(cachedResult);
      cachedResult = null;
    }
  }

  @Override
  protected void onStartLoading() {
    if (cachedResult != null) {
      storeAndDeliver(cachedResult);
    }
    
    // takeContentChanged also clears the changed flag, so a reload is forced once for each content
    // change, or whenever nothing is cached yet.
    if (takeContentChanged() || cachedResult == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    cancelLoad();
  }
}
