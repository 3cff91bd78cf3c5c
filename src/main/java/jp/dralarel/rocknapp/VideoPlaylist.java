/*
 * Holds one playlist in memory: its type, the video rows as ContentValues keyed by "video_id", the
 * current position and three keywords. The lookup methods scan the list in order and return the
 * first match. nextVideoId is the only method shown that moves the current index and ID.
 */
package jp.dralarel.rocknapp;

import android.content.ContentValues;

import java.util.ArrayList;

public class VideoPlaylist {

    public static String DEFAULT_NAME = "MainData";

    public PlaylistType type = PlaylistType.DEFAULT;
    /**
     * Starts as an empty string, not null, so isCurrentVideo can call equals on it safely.
     */
    public String currentVideoId = "";

    public int currentIndex = 0;

    /**
     * An empty string means "not set"; the getters below turn it into null.
     */
    String defaultKeyword = "";
    String aliasKeyword = "";
    String userKeyword = "";

    /**
     * Public and returned directly by getVideos, so callers change this same list.
     */
    public ArrayList<ContentValues> videos = new ArrayList<>();

    public boolean isDefaultType() {
        return type == PlaylistType.DEFAULT;
    }

    /**
     * Compares only against the last row. An empty list, a null last row or a last row without an
     * ID gives false.
     */
    public boolean isLastVideo(String videoId) {
        int lastIndex = videos.size()-1;

        if (lastIndex >= 0) {
            final ContentValues lastData = videos.get(lastIndex);
            if (lastData != null) {
                final String lastId = lastData.getAsString("video_id");
                return ((lastId != null) && lastId.equals(videoId));
            }
        }
        return false;
    }

    /**
     * Returns the position of the first matching row, or null when none matches, so callers must
     * check for null before unboxing.
     */
    public Integer indexOfVideo(String videoId) {
        Integer index = null;
        for (int i=0; i<videos.size(); i++) {
            final ContentValues v = videos.get(i);
            final String id = v.getAsString("video_id");
            if (id != null && id.equals(videoId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * With repeat set, it always jumps to index 0 whatever the current position. Otherwise it
     * moves to currentIndex+1. Example: currentIndex 2 in a list of 3 gives next index 3, which is
     * not less than 3, so it returns null and the state stays the same; with repeat it returns the
     * first ID. State changes only when the target row and its ID are both non-null.
     */
    public String nextVideoId(boolean repeat) {
        int nextIndex = currentIndex+1;
        if (repeat) {
            nextIndex = 0;
        }
        if (nextIndex < videos.size()) {
            final ContentValues nextVideo = videos.get(nextIndex);
            if (nextVideo != null) {
                final String videoId = nextVideo.getAsString("video_id");
                if (videoId != null) {
                    currentIndex = nextIndex;
                    currentVideoId = videoId;
                    return videoId;
                }
            }
        }
        return null;
    }

    /**
     * True only if the ID is the current one and is still somewhere in the list, so a current
     * video removed from the list no longer counts.
     */
    public boolean isCurrentVideo(String videoId) {
        return currentVideoId.equals(videoId) && this.indexOfVideo(videoId) != null;
    }

    public boolean isFavorites() {
        return type == PlaylistType.FAVORITES;
    }

    public boolean isUsers() {
        return type == PlaylistType.USERS;
    }

    public boolean isFeatured() {
        return type == PlaylistType.FEATURED;
    }

    public ArrayList<ContentValues> getVideos() {
        return videos;
    }

    public ContentValues findVideo(String videoId) {
        ContentValues result = null;
        for (int i=0; i<videos.size(); i++) {
            final ContentValues data = videos.get(i);
            final String id = data.getAsString("video_id");
            if (id != null && id.equals(videoId)) {
                result = data;
                break;
            }
        }
        return result;
    }

    public String getDefaultKeyword() {
        return (defaultKeyword.isEmpty())? null : defaultKeyword;
    }

    public String getAliasKeyword() {
        return (aliasKeyword.isEmpty())? null : aliasKeyword;
    }

    public String getUserKeyword() {
        return (userKeyword.isEmpty())? null : userKeyword;
    }

}
