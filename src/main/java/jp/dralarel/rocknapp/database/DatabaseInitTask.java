/*
 * Runs first-launch database setup behind the splash screen, then opens the main screen or shows
 * an error. The background step checks integrity, reads the CSV seed data into an InitialDataSet
 * and imports it through VideoDatabase. A listener callback counts the imported records into the
 * shared static progressCount and publishes that count to the progress bar. On success it saves
 * DB_INIT_FLAG in the "settings" preferences; on failure it clears the data. The AsyncTaskBase
 * overrides take Object arguments and pass them, cast, to typed helpers.
 */
package jp.dralarel.rocknapp.database;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import jp.dralarel.common.log.LogForwarder;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.AppConfig;
import jp.dralarel.rocknapp.MainActivity;
import jp.dralarel.rocknapp.SplashActivity;
import jp.dralarel.util.AsyncTaskBase;

/**
 * データベース 初期化タスク クラス。
 * 
 *
 */
@SuppressLint("DefaultLocale")
public class DatabaseInitTask extends AsyncTaskBase {

  /**
   * 前画面。(スプラッシュアクティビティ)
   */
  private SplashActivity activity = null;
  
  /**
   * スプラッシュ画像ビュー。
   */
  private View splashView = null;
  
  /**
   * プログレスバー。
   */
  private ProgressBar progressBar = null;
  
  /**
   * 処理済みデータ数。
   */
  static Integer progressCount = 0;
  
  /**
   * コンストラクタ。<br>
   * 
   * @param activity 前画面。
   * @param splashView スプラッシュ画像ビュー。
   * @param progressBar プログレスバー。
   */
  public DatabaseInitTask(SplashActivity activity, View splashView, ProgressBar progressBar) {
    this.activity = activity;
    this.splashView = splashView;
    this.progressBar = progressBar;
    
    // The Logger handler is installed when the task is constructed, before onPreExecute or the
    // background work writes any log.
    setUp();
  }
  
  /**
   * 設定する。
   */
  private void setUp() {
    Logger.setHandler(new LogForwarder());
  }
  
  /**
   * エラー表示。
   */
  private void showInitError() {
    // Any exception while building or showing the dialog is swallowed, and the splash activity
    // then stays open, because only the OK button finishes it.
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder
        .setTitle(R.string.error)
        .setMessage(R.string.err_msg_init_failed);
      
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          activity.finish();
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
    }catch(Exception e) {
      // do nothing.
    }
  }
  
  /**
   * DB初期化開始。
   */
  protected Boolean initializeDatabase(Void... params) {
    Context context = activity.getApplicationContext();
    
    boolean result = false;
    try {
      // A failed integrity check leaves result false, which skips the import below and leads to
      // clearAll.
      result = DatabaseManager.checkIntegrity(context);
      
      // 初期データロード
      InitialDataSet dataSet = new InitialDataSet(this);
      // Each branch fills exactly the three lists that InitialDataSet.count adds up for the same
      // comparison; a missing or unreadable resource throws and goes to the catch below.
      if("rocknapp".equals("healthnow")) {
        dataSet.categories = InitialDataLoader.loadCategories(context);
        dataSet.wikiSites = InitialDataLoader.loadWikiSites(context);
        dataSet.keywords = InitialDataLoader.loadKeywords(context);
       } else {
        dataSet.genres = InitialDataLoader.loadGenres(context);
        dataSet.wikiSites = InitialDataLoader.loadWikiSites(context);
        dataSet.keywords = InitialDataLoader.loadKeywords(context);
       }
      
      // If integrity is fine but there are no seed rows, for example when every CSV holds only a
      // header, the import is skipped and result stays true, so the flag is still saved.
      if(result && dataSet.count() > 0) {
        progressCount = 0;
        // progressCount is reset to 0 before the import, and each listener call raises it by one
        // and publishes the new total.
        VideoDatabase.setListener(new Callback() {
          @Override
          public void run() {
            progressCount++;
            publishProgress(new Integer[]{progressCount});
          }
        });
        
        int dataCount = dataSet.count();
        Logger.debug("DBInitTask", String.format("dataCount:%d", dataCount));
        // The maximum is the total seed count, for example 12 genres + 4 sites + 30 keywords = 46.
        this.progressBar.setMax(dataCount);
        this.progressBar.postInvalidate();
        result = VideoDatabase.importBundle(context, dataSet);
        if(result) {
          // If fewer callbacks arrived than records, for example 40 of 46, a successful import
          // still fills the bar.
          int progress = this.progressBar.getMax();
          if(this.progressBar.getProgress() < progress) {
            this.progressBar.setProgress(progress);
            this.progressBar.postInvalidate();
          }
        }
      }
      
      // commit writes synchronously, and its return value becomes the task result.
      if(result) {
        // 初期化済フラグを設定する。
        result = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).
                   edit().
                   putBoolean(AppConfig.DB_INIT_FLAG, true).
                   commit();
      } else {
        Logger.error("DBInitTask", "insert initial data transaction failed.");
        VideoDatabase.clearAll(context);
      }
    }catch(Exception e) {
      // An exception fails the task: the flag is not set and partial data is cleared.
      Logger.error("DBInitTask", e.getMessage());
      result = false;
      VideoDatabase.clearAll(context);
    }
    
    return result;
  }
  
  /** 
   * プリエキゼキュート。
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    
    try {
      // The screen stays on for the whole import; showResult clears this flag.
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      // スプラッシュ画像 フェードインアウト。
      AlphaAnimation anime = new AlphaAnimation(0.0f, 1.0f);
      anime.setDuration(1000);
      splashView.startAnimation(anime);
    }catch(Exception e) {
      Logger.error("DBInitTask", e.getMessage());
    }
  }
  
  /**
   * ポストエキゼキュート（結果表示）。
   */
  protected void showResult(Boolean result) {
    super.onPostExecute(result);
    
    try {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      // スプラッシュ画像 フェードインアウト。
      AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
      anime.setDuration(1000);
      splashView.startAnimation(anime);
      
      // 表示する文字列。
      String toastString;
      // On success the main screen starts and the splash activity finishes, so going back does not
      // return to it.
      if(result) {
        // 初期化成功の場合。
        toastString = activity.getResources().getString(R.string.message_init_success);
        
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
      } else {
        // 初期化失敗の場合。
        toastString = activity.getResources().getString(R.string.message_init_failed);
        
        // The splash screen is finished when the user closes this dialog.
        showInitError();
      }
      Logger.debug("DBInitTask", String.format("initialize finished. %s", toastString));
    }catch(Exception e) {
      Logger.error("DBInitTask", e.getMessage());
    }
  }
  
  /**
   * キャンセル時処理。
   */
  @Override
  protected void onCancelled(Object result) {
    // Forwards to the base cancel handling via handleCancelled.
    handleCancelled((Boolean)result);
  }
  
  /**
   * プログレス更新処理。
   */
  protected void updateProgress(Integer... values) {
    super.onProgressUpdate(values);
    
    try {
      progressBar.setProgress(values[0]);
    }catch(Exception e) {
      Logger.error("DBInitTask", e.getMessage());
    }
  }
  
  /**
   * プログレス更新処理。
   */
  @Override
  protected void onProgressUpdate(Object[] values) {
    // The cast holds because initializeDatabase publishes a new Integer[], whose first element is
    // the running progressCount.
    updateProgress((Integer[])values);
  }
  
  /**
   * バックグランド処理。
   */
  @Override
  protected Object doInBackground(Object[] params) {
    return initializeDatabase();
  }
  
  /**
   * キャンセル時処理。
   */
  protected void handleCancelled(Boolean result) {
    super.onCancelled(result);
  }
  
  /**
   * ポストエキゼキュート。
   */
  @Override
  protected void onPostExecute(Object result) {
    showResult((Boolean)result);
  }
}
