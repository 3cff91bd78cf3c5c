/*
 * Wraps the YouTubePlayer handed in through initializePlayer and tracks its state in playerState
 * from the player's callbacks. The current video id, start position and API keys live in static
 * fields that outlive the instance, and they are also written to saved instance state. onPause
 * stores the position, and onResume's recoverPlayer reloads the video from it and broadcasts a
 * focus event. Ended and failed videos go on through playNext or replayVideo, following
 * PlaybackSettings. The hosting activity must implement PlayerHost: listener is set in onCreate
 * and cleared in onDetach.
 */
package jp.dralarel.rocknapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import jp.dralarel.common.fragment.BaseFragment;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.search.ActivityHelper;
import jp.dralarel.util.NetworkUtils;

/**
 * YouTubeプレイヤーフラグメントです。
 * 再生する動画の変更はPlayerHost::getBroadcaster()経由のローカルブロードキャストで通知します。
 */
public class YouTubePlayerFragment extends BaseFragment {

    public static final String TAG = YouTubePlayerFragment.class.getSimpleName();

    private static final String PLAYER_STATUS_KEY = TAG + ".youtube_player_status";

    private static final String BROWSER_KEY_KEY = TAG + ".youtube_browser_key";
    /**
     * Static, so the keys read in onCreate survive the fragment being recreated.
     */
    private static String browserKey = "";
    private static final String ANDROID_KEY_KEY = TAG + ".youtube_android_key";
    private static String androidKey = "";

    private static final String START_SECONDS_KEY = TAG + ".video_start_seconds";
    /**
     * Holds milliseconds, not seconds: it is filled from getCurrentTimeMillis and passed where the
     * player takes a time in milliseconds.
     */
    private static int startSeconds = 0;
    private static final String VIDEO_ID_KEY = TAG + ".video_id";
    /**
     * Empty means no video. It is set by playVideo, loadVideo, onLoaded and restored state, and
     * read by other classes in the package.
     */
    static String videoId = "";

    private static final String VIDEO_ERROR_KEY = TAG + ".video_error";

    /**
     * Updated only by the player callbacks, initializePlayer and restore; playNext checks it for
     * ERROR.
     */
    PlayState playerState = PlayState.UNKNOWN;
    PlayerHost listener;
    private YouTubePlayer player;
    /**
     * Set to null once unregistered, so a second unregisterReceiver call does nothing.
     */
    private ActionLogReceiver receiver = new ActionLogReceiver(this);

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    // 必ずYouTubePlayerFragmentを通して再生してください！ //
    /////////////////////////////////////////////////////
    /**
     * 動画IDに対応した動画を再生します。同時にサービス再生ログを送信します。
     * （注意）このメソッドは必ずPlayerFragmentを介して行ってください！
     * @param videoId 動画のID
     */
    private void playVideo(String videoId) {
        // The static id is set before loading, so the player callbacks and the saved state see the
        // new video.
        YouTubePlayerFragment.videoId = videoId;
        // A newly chosen video always starts from the beginning; only recoverPlayer resumes from
        // startSeconds.
        startSeconds = 0;
        player.loadVideo(videoId);
        // Stores the state name, a zero position and the id in the host preferences; the state
        // saved is the one from before the new video's callbacks arrive.
        listener.getPreferences().edit()
                .putString(PLAYER_STATUS_KEY, playerState.name())
                .putInt(START_SECONDS_KEY, startSeconds)
                .putString(VIDEO_ID_KEY, videoId)
                .apply();
        // Tells the host, through its broadcaster, which video is now playing.
        Intent intent = new Intent("dancenapp.ACTION_PLAY_NEXT_VIDEO");
        intent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE");
        intent.putExtra("dancenapp.PARAM_VIDEO_ID", videoId);
        listener.getBroadcaster().broadcast(intent);
    }
    /////////////////////////////////////////////////////

    /**
     * YouTubePlayerのリスナーオブジェクトを初期化します。
     */
    private void initPlayerListeners() {
        // loading and loaded set IDLE, started sets VIDEO_STARTED, ended sets VIDEO_ENDED, and
        // error sets ERROR before it is handled.
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

            @Override
            public void onLoading() {
                Logger.verbose(TAG, String.format("YouTubePlayer onLoading(videoId=%s)", videoId));
                playerState = PlayState.IDLE;
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {
                // Exceptions thrown while handling the error are logged and never reach the
                // player.
                try {
                    playerState = PlayState.ERROR;
                    final Context context = getActivity().getApplicationContext();
                    // 回線エラー（ネットワーク接続を確認ください）
                    if (reason == YouTubePlayer.ErrorReason.NETWORK_ERROR) {
                        Logger.warning(TAG, String.format("YouTubePlayer onError(%s)", reason.toString()));
                        if (listener != null) {
                            listener.showErrorMessage(R.string.err_msg_network_connection);
                        }
                    }
                    // 内部エラー（接続中ならログのみ、未接続ならビジーメッセージ）
                    else if (reason == YouTubePlayer.ErrorReason.INTERNAL_ERROR) {
                        Logger.warning(TAG, String.format("YouTubePlayer onError(%s)", reason.toString()));
                        // An internal error while connected is only logged; without a connection
                        // the user sees the busy message.
                        if (NetworkUtils.isConnected(context)) {
                            String message = String.format("YouTubeThumbnail onThumbnailError(result=%s)",
                                    reason.name());
                            Logger.info(TAG, message);
                        } else {
                            listener.showErrorMessage(R.string.err_msg_app_busy);
                        }
                    }
                    // 想定していないサービス停止
                    else if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                        Logger.warning(TAG, String.format("YouTubePlayer onError(%s)", reason.toString()));
                    }
                    // 埋め込みプレーヤー関係のエラー
                    else if (reason == YouTubePlayer.ErrorReason.PLAYER_VIEW_TOO_SMALL ||
                            reason == YouTubePlayer.ErrorReason.PLAYER_VIEW_NOT_VISIBLE ||
                            reason == YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY) {
                        // Errors from the embedded view's size, visibility or overlay hide the
                        // player view rather than skipping the video.
                        Logger.warning(TAG, String.format("YouTubePlayer onError(%s)", reason.toString()));
                        if (listener != null) {
                            listener.hidePlayerView();
                        }
                    }
                    // その他エラー（動画が公開されていない場合など）
                    else {
                        //エラー情報を記憶
                        markVideoError();
                        {
                            //エラー動画としてDBへ通知する
                            removeVideoFromDb();

                            //エラー時に次にスキップする設定の時
                            if (PlaybackSettings.isErrorSkipOn(listener.getPreferences())) {
                                // playerState is already ERROR here, so if this was the last video
                                // in MULTIPLE mode and nothing playable is left, playNext shows
                                // the video error message.
                                playNext();
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getMessage());
                }
            }

            @Override
            public void onLoaded(String loadedVideoId) {
                // Loading finished, so the state returns to IDLE until the video starts.
                playerState = PlayState.IDLE;
                try {
                    final Context context = getActivity().getApplicationContext();
                    // set playing video id
                    videoId = loadedVideoId;
                    //動画再生ログを送信する
                    ContentValues data = listener.getMainData().findVideo(videoId);
                    // History is recorded with the stored list entry when the current list holds
                    // the video, and with null otherwise.
                    if (data != null) {
                        MainDBService.requestSetVideoHistory(
                                context, videoId, data);
                    } else {
                        MainDBService.requestSetVideoHistory(
                                context, videoId, null);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getMessage());
                }
            }

            @Override
            public void onAdStarted() {
                Logger.verbose(TAG, "YouTubePlayer onAdStarted()");
            }

            @Override
            public void onVideoStarted() {
                Logger.verbose(TAG, String.format("YouTubePlayer onVideoStarted(%s)", videoId));
                playerState = PlayState.VIDEO_STARTED;
            }

            @Override
            public void onVideoEnded() {
                Logger.verbose(TAG, String.format("YouTubePlayer onVideoEnded(%s)", videoId));
                playerState = PlayState.VIDEO_ENDED;
                try {
                    SharedPreferences pref = listener.getPreferences();
                    // Auto-play wins over repeat. Example: auto-play on with repeat off gives mode
                    // NONE, so on the last video playNext starts nothing; repeat alone replays the
                    // same video.
                    if (PlaybackSettings.isAutoPlayOn(pref)) {
                        // 自動で次の曲に移動
                        playNext();
                    }
                    else if (PlaybackSettings.isRepeatPlayOn(pref)) {
                        // 現在の曲をリピート再生
                        replayVideo();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

            @Override
            public void onPlaying() {
                playerState = PlayState.PLAYING;
            }

            @Override
            public void onSeekTo(int newPositionMillis) {
            }

            @Override
            public void onBuffering(boolean isBuffering) {
            }

            @Override
            public void onPaused() {
                playerState = PlayState.PAUSED;
            }

            @Override
            public void onStopped() {
                playerState = PlayState.STOPPED;
            }
        });

        player.setPlaylistEventListener(new YouTubePlayer.PlaylistEventListener() {

            @Override
            public void onPrevious() {

                Logger.verbose(TAG, "YouTubePlayer onPrevious()");
            }

            @Override
            public void onNext() {

                Logger.verbose(TAG, "YouTubePlayer onNext()");
            }

            @Override
            public void onPlaylistEnded() {

                Logger.verbose(TAG, "YouTubePlayer onPlaylistEnded()");
            }
        });
    }

    /**
     * Counts the current video too. Example: 5 videos with 2 flagged leaves 3, which is more than
     * 1, so true; 2 videos with 1 flagged leaves 1, so false.
     */
    private boolean hasMoreVideos() {
        int errorVideosCount = countErrorVideos();
        int size = listener.getMainData().getVideos().size();
        return size - errorVideosCount > 1;
    }

    /**
     * 再生を試みて再生不可だった動画の数を返す
     */
    private int countErrorVideos() {
        ArrayList<ContentValues> playlist = listener.getMainData().getVideos();
        int count = 0;
        if (playlist != null) {
            for (ContentValues item : playlist) {
                // Entries without the flag return null and are not counted; only an explicit true
                // is counted.
                Boolean isError = item.getAsBoolean(VIDEO_ERROR_KEY);
                if (isError != null && isError) {
                    count++;
                }
            }
        }
        return count;
    }

    //-------------------------------
    // internal methods
    //-------------------------------

    final void playNext() {
        try {
            PlayMode mode = PlaybackSettings.getPlayMode(listener.getPreferences());
            boolean isLastVideo = listener.getMainData().isLastVideo(videoId);
            // In MULTIPLE mode the last video wraps round to the first while playable videos are
            // left, and tells that none is left only when it failed itself; otherwise it moves on
            // only when the video is not the last.
            if (mode == PlayMode.MULTIPLE && isLastVideo) {
                if (hasMoreVideos()) {
                    // Only a non-null id is played; null leaves the player as it is.
                    String nextVideoId = listener.getMainData().nextVideoId(true);
                    if (nextVideoId != null) {
                        playVideo(nextVideoId);
                    }
                } else if (playerState == PlayState.ERROR) {
                    // プレイリストには再生出来る動画が一つも無かった
                    listener.showErrorMessage(R.string.err_msg_video_error);
                }
            }
            else if (!listener.getMainData().isLastVideo(videoId)) {
                // This local name hides the static field; playVideo updates the static field.
                String videoId = listener.getMainData().nextVideoId(false);
                if (videoId != null)  playVideo(videoId);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    final void markVideoError() {
        try {
            if (!videoId.isEmpty()) {
                // If findVideo returns null, the put throws inside the try and is ignored, so no
                // flag is set.
                ContentValues values = listener.getMainData().findVideo(videoId);
                values.put(VIDEO_ERROR_KEY, true);
            }
        } catch (Exception ignore) {
        }
    }

    final void removeVideoFromDb() {
        try {
            if (!videoId.isEmpty()) {
                // Asks the database service to mark the video as an error; failures, such as
                // having no activity, are ignored.
                MainDBService.requestErrorVideo(getActivity().getApplicationContext(), videoId);
            }
        }
        catch (Exception ignore) {
        }
    }

    final void replayVideo() {
        // Resets the saved position to zero, pauses if the player is playing, seeks to the start
        // and plays again.
        startSeconds = 0;
        if (player.isPlaying()) {
            player.pause();
        }
        player.seekToMillis(startSeconds);
        player.play();
    }

    // アクティビティ遷移でも状態を引き継ぐ為再生状態を取得！
    private void recoverPlayer() {
        Logger.debug(TAG, "recoverPlayer() called.");
        // Three outcomes: with an id and a player, the video reloads at the saved position and
        // focus is broadcast; with an id but no player, or with no id, the player view is hidden.
        final boolean hasVideo = !videoId.isEmpty();
        if (hasVideo) {

            if (player != null) {
                // startSeconds is in milliseconds here, as onPause stored it.
                player.loadVideo(videoId, startSeconds);

                //MainHostに対してブロードキャストを送信
                Intent intent = new Intent("dancenapp.ACTION_FOCUS_VIDEO");
                intent.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE");
                intent.putExtra("dancenapp.PARAM_VIDEO_ID", videoId);
                listener.getBroadcaster().broadcast(intent);
            } else {
                listener.hidePlayerView();
            }
        } else {
            Logger.debug(TAG, "empty video.");
            listener.hidePlayerView();
        }
    }

    /**
     * このフラグメント内で受信するローカルブロードキャストを登録します。
     */
    private void registerReceiver() {
        // One receiver is registered once for each action in this array.
        String[] actionList = {
                "dancenapp.ACTION_DUMMY", //ダミー処理
        };

        for (final String action : actionList) {
            // ローカルブロードキャスト用IntentFiler作成
            IntentFilter filter = new IntentFilter(action);

            // ローカルブロードキャストマネージャーに登録
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    /**
     * このフラグメントに対し登録されているすべてのローカルブロードキャストを解除します。
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            // Removes the receiver from all its filters at once.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * プレイヤーの初期化処理を行います（正常時のコールバック）
     * @param player YouTubePlayerオブジェクト
     * @param wasRestored 復元された場合はtrue
     */
    public void initializePlayer(YouTubePlayer player, boolean wasRestored) {
        Logger.verbose(TAG, "onInitializationSuccess");
        // player must be set before initPlayerListeners and setPlayerStyle, because both use it.
        this.player = player;
        initPlayerListeners();
        setPlayerStyle(null);
        // A restored player keeps the state read back in onActivityCreated.
        if (!wasRestored) {
            playerState = PlayState.IDLE;
        }
    }

    /**
     * プレイヤーのUIスタイルを指定します。
     * null指定時は、現在の画面がプレイヤー画面ならDEFAULT、
     * それ以外なら小さい枠サイズのMINIMALを設定します。
     * @param style プレイヤーのUIスタイル指定
     */
    public void setPlayerStyle(YouTubePlayer.PlayerStyle style) {
        try {
            if (player != null) {
                player.setShowFullscreenButton(true);
                if (style != null) {
                    player.setPlayerStyle(style);
                } else {
                    // With no style given, the current tab decides: the full player screen gets
                    // DEFAULT, any other screen gets the small MINIMAL frame.
                    ScreenType currentType = MainActivity.getCurrentTab();
                    if(currentType == ScreenType.PLAYER) {
                        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                        View v = getView();
                        if (v != null) {
                            ImageButton closeButton = (ImageButton) v.findViewById(R.id.close_button);
                            if (closeButton != null) {
                                closeButton.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        View v = getView();
                        if (v != null) {
                            View playerView = v.findViewById(R.id.youtube_view);
                            if (playerView != null) {
                                // 200 by 110 dp are converted to pixels by screen density; at
                                // density 2.0 the frame becomes 400 by 220 px.
                                int pxX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                                int pxY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pxX, pxY);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                playerView.setLayoutParams(params);
                            }
                            ImageButton closeButton = (ImageButton) v.findViewById(R.id.close_button);
                            if (closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }

                        player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                        // Only this MINIMAL path tells the host that the style changed.
                        listener.onPlayerStyleChanged(YouTubePlayer.PlayerStyle.MINIMAL);


                    }
                }

                // Set again on every call, replacing the previous fullscreen listener.
                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

                    @Override
                    public void onFullscreen(boolean isFullscreen) {
                        // Leaving full screen hides the bottom banner.
                        if (!isFullscreen) {
                            listener.hideBottomAdMobView();

                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    public void loadVideo(String videoId) {
        try {

            // The static id is updated even when empty; an empty id only pauses the player and
            // loads nothing.
            YouTubePlayerFragment.videoId = videoId;

            if (player.isPlaying()) {
                player.pause();
            }
            if (!videoId.isEmpty()) {
                player.loadVideo(videoId);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    public boolean isPlayerReady() {
        return player != null;
    }

    public void releasePlayer() {
        player = null;
    }

    /**
     * プレイヤービューを取得します。
     *
     * @return youtube_viewのYouTubePlayerView、見つからない場合はnull
     */
    public YouTubePlayer.Provider getPlayerView() {
        YouTubePlayer.Provider playerView = null;
        if (getView() != null) {
            playerView = ((YouTubePlayerView) (getView()).findViewById(R.id.youtube_view));
        }
        if (playerView == null) {
            Logger.error(TAG, "youtube_view not found.");
        }
        return playerView;
    }

    /**
     * YouTubeの動画プレイヤー表示/制御/動画ID指定ができる状態かどうかのチェックを行います。
     * @return true:動画再生可能/false:それ以外
     */
    public boolean isPlayable() {
        if (player != null) {
            // Only these six states count, and only when a video id is set; without a player the
            // result is false.
            switch (playerState) {
                case IDLE:
                case VIDEO_STARTED:
                case PLAYING:
                case PAUSED:
                case STOPPED:
                case VIDEO_ENDED:
                    return !videoId.isEmpty();
            }
        }
        return false;
    }

    /**
     * YouTubeの動画が再生中かどうかのチェック。
     * 二重にチェックします。
     *
     * @return true:再生中/false:再生中ではない
     */
    public boolean isPlaying() {
        boolean result = true;
        // Both the player and playerState must report playing. When they disagree a warning is
        // logged and false is returned; for example, a player that is playing while the state is
        // PAUSED gives false.
        if (player != null) {
            if (player.isPlaying()) {
                if (playerState != PlayState.PLAYING) {
                    String message = String.format("Player on playing status invalid(%s)", playerState);
                    Logger.warning(TAG, message);
                }
            } else {
                if (playerState == PlayState.PLAYING) {
                    String message = String.format("Player on no-playing status invalid(%s)", playerState);
                    Logger.warning(TAG, message);
                }
            }

            result = player.isPlaying() && playerState == PlayState.PLAYING;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * YouTubeの動画が一時停止中かのチェック。
     *
     * @return true:一時停止中/false:一時停止中ではない
     */
    public boolean isPaused() {
        // True only when not playing, a video id is set and the state is exactly PAUSED.
        return !isPlaying() && !videoId.isEmpty() && playerState == PlayState.PAUSED;
    }

    /**
     * 再生中の動画のIDを取得します。
     * @return 動画ID、プレイヤーが有効な状態でないか動画が無い場合はnull
     */
    public String getCurrentVideoId() {
        boolean validPlayerState = false;
        // Uses the same six states as isPlayable but does not require a player.
        switch (playerState) {
            case IDLE:
            case VIDEO_STARTED:
            case PLAYING:
            case PAUSED:
            case STOPPED:
            case VIDEO_ENDED:
                validPlayerState = true;
                break;
        }
        return validPlayerState && !videoId.isEmpty() ? videoId : null;
    }

    /**
     * プレイヤーをポーズさせる。
     */
    public void pausePlayer() {
        try {
            // Without a player, the call throws and the exception is logged.
            if (player.isPlaying()) {
                player.pause();
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    //-------------------------------
    // Fragment LifeCycle
    //-------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Restores the static fields from the bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            // Throws if the saved status is missing or not a PlayState name.
            playerState = PlayState.valueOf(savedInstanceState.getString(PLAYER_STATUS_KEY));
            browserKey = savedInstanceState.getString(BROWSER_KEY_KEY);
            androidKey = savedInstanceState.getString(ANDROID_KEY_KEY);
            startSeconds = savedInstanceState.getInt(START_SECONDS_KEY, 0);
            videoId = savedInstanceState.getString(VIDEO_ID_KEY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // コンテキストからリスナーを取得
        final Activity activity = getActivity();
        try {
            // A host that does not implement PlayerHost fails here with a rethrown
            // ClassCastException; other failures while reading the keys are only logged.
            listener = (PlayerHost) activity;
            // DeveloperKey取得
            browserKey = ActivityHelper.getBrowserKey(activity);
            androidKey = ActivityHelper.getAndroidKey(activity);
        } catch (ClassCastException ex) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
        // Registration uses the activity, so it runs after getActivity is available in onCreate.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        final YouTubePlayerView youtubeView = ((YouTubePlayerView) rootView.findViewById(R.id.youtube_view));
        // The activity is cast to MainActivity to act as the initialization callback; any other
        // host fails this cast.
        youtubeView.initialize(androidKey, (MainActivity)getActivity());

        ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button only asks the host to hide the player view.
                    listener.hidePlayerView();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy");
        if (player != null) {
            Logger.verbose(TAG, "mYouTubePlayer released.");
            // The player is released, but the field keeps its reference.
            player.release();
        }
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Called when the instance of MainActivity is detached. <br />
     * Cleaning the listener reference.
     */
    @Override
    public void onDetach() {
        Logger.verbose(TAG, "onDetach");
        // After this the host calls in the callbacks no longer have a listener.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.verbose(TAG, "onPause");
        super.onPause();
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            // Saves the position on pause, also of a video the user paused, so that onResume
            // continues from it through recoverPlayer.
            startSeconds = player.getCurrentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        Logger.verbose(TAG, "onResume");
        super.onResume();
        // Reloads the saved video at the stored position each time the fragment resumes.
        recoverPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.verbose(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Written under the same keys that onActivityCreated reads back.
        outState.putString(PLAYER_STATUS_KEY, playerState.name());
        outState.putString(BROWSER_KEY_KEY, browserKey);
        outState.putString(ANDROID_KEY_KEY, androidKey);
        outState.putInt(START_SECONDS_KEY, startSeconds);
        outState.putString(VIDEO_ID_KEY, videoId);
    }
}
