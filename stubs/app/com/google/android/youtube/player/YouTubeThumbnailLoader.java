/*
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader interface and its nested
 * types (only the members the app calls). YouTubeThumbnailView supplies the implementation.
 */
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    void release();

    enum ErrorReason {
        // The stand-in loads every video, so it gives no error and the app names none.
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }
}
