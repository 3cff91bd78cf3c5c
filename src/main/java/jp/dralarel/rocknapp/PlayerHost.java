package jp.dralarel.rocknapp;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * YouTubeプレイヤーフラグメント用ホストアクティビティインターフェイスです。
 */
public interface PlayerHost extends MainHost {
    /**
     * プレイヤーのスタイルを通知します。
     * @param style プレイヤーのスタイル
     */
    void onPlayerStyleChanged(YouTubePlayer.PlayerStyle style);
}
