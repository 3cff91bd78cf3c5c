package jp.dralarel.rocknapp;

/**
 * FeaturedFragment のホストアクティビティインターフェイスです。
 */
public interface FeaturedHostCallback extends ScheduleHost {

    /**
     * プレイヤーの全画面表示を切り替えます。
     * @param isFullscreen 全画面表示ならtrue
     */
    void setFullscreen(boolean isFullscreen);
}
