/*
 * Base for activities that host a YouTube player: it receives the player's initialization result
 * and forwards it to onPlayerInitSuccess or onPlayerInitFailure, whose default logs the result and
 * shows an error dialog. The library callbacks are final, so subclasses react only through those
 * two hooks. It also offers helpers that show messages as dialogs or toasts and show the help and
 * terms layouts in dialogs.
 */
package jp.dralarel.rocknapp;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;

/**
 * YouTubeプレイヤーを持つ Activity の基底クラス
 *
 * YouTubePlayerView の初期化結果を受け取り、サブクラスの onPlayerInitSuccess / onPlayerInitFailure に渡す。
 * メッセージ、ヘルプ、利用規約の表示もここで行う。
 */
public abstract class PlayerBaseActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /** デバッグ用タグ文字列 */
    private static final String TAG = PlayerBaseActivity.class.getSimpleName();

    /**
     * 基底 Activity を初期化する: 音量キーで動画の音量を調節できるようにする
     */
    protected void initBaseActivity() {
        // Subclasses call this themselves; afterwards, while the activity is in front, the volume
        // keys change the music stream that video playback uses, even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        onPlayerInitSuccess(provider, player, wasRestored);
    }

    @Override
    public final void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        onPlayerInitFailure(provider, result);
    }

    /**
     * プレイヤーの初期化に成功した
     */
    public abstract void onPlayerInitSuccess(YouTubePlayer.Provider provider, YouTubePlayer youtubePlayer, boolean wasRestored);

    /**
     * プレイヤーの初期化に失敗した: エラーを表示する
     */
    public void onPlayerInitFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Logger.error(TAG, "onInitializationFailure: " + result);
        showAlertMessage(R.string.err_msg_player_init);
    }

    /**
     * プレイヤーを表示している View を返す
     */
    protected abstract YouTubePlayer.Provider getPlayerProvider();

    /**
     * メッセージをダイアログで表示する
     *
     * @param messageId メッセージの文字列ID
     */
    public void showAlertMessage(int messageId) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * メッセージをトーストで表示する
     *
     * @param messageId メッセージの文字列ID
     */
    public void showToastMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Activity を作り直す
     */
    public void recreateActivity() {
        // recreate destroys this instance and builds a new one, running the whole lifecycle again.
        recreate();
    }

    /**
     * ヘルプをダイアログで表示する
     *
     * @param layout ヘルプのレイアウトID
     */
    public void showHelp(int layout) {
        showViewDialog(R.string.title_help, layout);
    }

    /**
     * 利用規約をダイアログで表示する
     */
    public void showTerms() {
        showViewDialog(R.string.title_terms, R.layout.terms_view);
    }

    private void showViewDialog(int titleId, int layout) {
        // Inflated with no parent because the dialog, not a layout, will hold the view.
        View view = getLayoutInflater().inflate(layout, null);
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * メッセージ指定のないときの既定のメッセージを表示する
     */
    public void showDefaultMessage() {
        // Shows the same unknown-error toast as onReceiveError.
        showToastMessage(R.string.err_msg_unknown);
    }

    /**
     * 指定のメッセージを表示する
     *
     * @param messageId メッセージの文字列ID
     */
    public void showMessage(Integer messageId) {
        showToastMessage(messageId);
    }

    /**
     * サービスから解釈できない通知を受けた
     */
    public void onReceiveError() {
        showToastMessage(R.string.err_msg_unknown);
    }
}
