/*
 * Loads one thumbnail into each YouTubeThumbnailView for a VideoThumbnailAdapter. On successful
 * initialization it registers itself for load results, keeps the loader in the adapter's map keyed
 * by the view, shows a loading image, and starts loading the video id stored in the view's tag. A
 * failed initialization or load shows the error image instead.
 */
package jp.dralarel.rocknapp;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import jp.dralarel.dancenapp.R;

/**
 * サムネイルの初期化・読み込み結果のハンドラーです。
 */
final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener,
        YouTubeThumbnailLoader.OnThumbnailLoadedListener {
    final VideoThumbnailAdapter adapter;

    ThumbnailListener(VideoThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
        loader.setOnThumbnailLoadedListener(this);
        adapter.thumbnailLoaders.put(view, loader);
        view.setImageResource(R.drawable.loading_video);
        // The view's tag must hold the video id as a String before initialization finishes, or
        // this cast fails.
        String videoId = (String) view.getTag();
        loader.setVideo(videoId);
    }

    @Override
    public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
        view.setImageResource(R.drawable.error_video);
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
        view.setImageResource(R.drawable.error_video);
    }

    /**
     * Nothing more is needed once a thumbnail loads.
     */
    @Override
    public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
    }
}
