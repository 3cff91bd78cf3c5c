/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (a ViewGroup and a
 * YouTubePlayer.Provider). It renders no video, only a dark area 16:9 of its width; initialize
 * always succeeds and hands over a simulated player that drives the listeners as the real one
 * does, all on the main looper (Handler posts, so tests advance it with ShadowLooper / idleFor):
 * - loadVideo: onLoading, then onLoaded(id), onVideoStarted and onPlaying; every video is
 *   5 seconds long and gives onVideoEnded when its end is reached.
 * - An id it cannot play: an empty id or one with any character other than letters, digits,
 *   '-' and '_' (not a YouTube video id). Loading it gives onLoading, then onError(NOT_PLAYABLE).
 * - play, pause and seekToMillis move the tracked position (getCurrentTimeMillis) and report
 *   onPlaying, onPaused and onSeekTo; play after the end starts the video again.
 * - After release every call but release throws IllegalStateException, as the real player does.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class YouTubePlayerView extends ViewGroup implements YouTubePlayer.Provider {

    private static final int VIDEO_LENGTH_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No video is drawn: a plain dark area stands for the player.
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
    }

    /** As high as 16:9 of its width, as a real player is. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 9 / 16, heightMeasureSpec));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // wasRestored is always false here; the real view gives true for a player restored
                // after a configuration change.
                listener.onInitializationSuccess(YouTubePlayerView.this, new SimulatedPlayer(), false);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private final class SimulatedPlayer implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private int positionMillis;
        private long startedAt;
        private boolean playing;
        private boolean released;
        /** Bumped by each load and by release, so callbacks of an earlier load are dropped. */
        private int generation;

        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing = false;
                positionMillis = VIDEO_LENGTH_MILLIS;
                if (stateListener != null) stateListener.onVideoEnded();
            }
        };

        private void checkReleased() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        }

        /** Posts a callback, dropped if another video was loaded or the player released meanwhile. */
        private void post(final Runnable callback) {
            final int gen = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) callback.run();
                }
            });
        }

        private void start() {
            if (positionMillis >= VIDEO_LENGTH_MILLIS) positionMillis = 0;
            playing = true;
            startedAt = SystemClock.uptimeMillis() - positionMillis;
            handler.removeCallbacks(end);
            handler.postDelayed(end, VIDEO_LENGTH_MILLIS - positionMillis);
        }

        @Override
        public void release() {
            released = true;
            generation++;
            playing = false;
            handler.removeCallbacks(end);
        }

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(final String id, final int timeMillis) {
            checkReleased();
            generation++;
            handler.removeCallbacks(end);
            playing = false;
            videoId = null;
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) stateListener.onLoading();
                    if (id == null || !id.matches("[A-Za-z0-9_-]+")) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                            }
                        });
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            videoId = id;
                            positionMillis = Math.max(0, Math.min(timeMillis, VIDEO_LENGTH_MILLIS - 1));
                            if (stateListener != null) stateListener.onLoaded(id);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    start();
                                    if (stateListener != null) stateListener.onVideoStarted();
                                    if (playbackListener != null) playbackListener.onPlaying();
                                }
                            });
                        }
                    });
                }
            });
        }

        @Override
        public void play() {
            checkReleased();
            if (videoId == null || playing) return;
            start();
            post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void pause() {
            checkReleased();
            if (!playing) return;
            positionMillis = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(end);
            post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) playbackListener.onPaused();
                }
            });
        }

        @Override
        public boolean isPlaying() {
            checkReleased();
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            checkReleased();
            return playing ? (int) (SystemClock.uptimeMillis() - startedAt) : positionMillis;
        }

        @Override
        public void seekToMillis(final int milliSeconds) {
            checkReleased();
            if (videoId == null) return;
            positionMillis = Math.max(0, Math.min(milliSeconds, VIDEO_LENGTH_MILLIS));
            if (playing) start();
            post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) playbackListener.onSeekTo(milliSeconds);
                }
            });
        }

        /**
         * Ignored here, like the player style and the fullscreen and playlist listeners below; the
         * real player applies them.
         */
        @Override
        public void setShowFullscreenButton(boolean show) {
            checkReleased();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            checkReleased();
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            checkReleased();
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkReleased();
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            checkReleased();
            playbackListener = listener;
        }

        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
            checkReleased();
        }
    }
}
