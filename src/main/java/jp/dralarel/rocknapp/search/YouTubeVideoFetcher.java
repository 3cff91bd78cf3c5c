/*
 * Reads video details from the YouTube Data API in three ways. Each builds a fresh client on a
 * shared transport and JSON factory, runs one videos.list request, and reports success as a
 * boolean, with request failures caught and logged. fetchVideoDetails collects video_id values
 * from existing entries and merges duration, description and counts back into those same entries.
 * fetchVideoDetailsByIds turns a given id list into new entries appended to the caller's list.
 * fetchVideoInfo fills a single entry from the first video returned for one id.
 */
package jp.dralarel.rocknapp.search;

import android.content.ContentValues;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.AppConfig;
import jp.dralarel.util.StringLists;

public class YouTubeVideoFetcher {

    private static final String tag = YouTubeVideoFetcher.class.getSimpleName();
    private static final HttpTransport transport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new GsonFactory();

    /**
     * For each returned video, fills the first entry whose video_id matches and that is not yet
     * marked extra_info_finished, then marks it. With entries [a1, a1] and one returned a1, only
     * the first entry is filled; a second returned a1 would fill the second.
     */
    private static void mergeVideoDetails(final List<Video> results, final List<ContentValues> items) {
        if (results != null && !results.isEmpty()) {
            for (Video result : results) {
                VideoSnippet snippet = result.getSnippet();
                // A video missing its snippet, content details, statistics or any of the three
                // counts throws before any value is written. Its entry keeps the search data and
                // stays unmarked.
                try {
                    String description = snippet.getDescription();
                    VideoContentDetails details = result.getContentDetails();
                    String duration = details.getDuration();

                    VideoStatistics statistics = result.getStatistics();
                    String statViewCount = statistics.getViewCount().toString();
                    String statLikeCount = statistics.getLikeCount().toString();
                    String statDislikeCount = statistics.getDislikeCount().toString();

                    String id = result.getId();
                    if (id != null) {
                        for (ContentValues values : items) {
                            // Finished entries are skipped, so each entry is filled at most once,
                            // even if later calls merge again.
                            Boolean done = values.getAsBoolean("extra_info_finished");
                            if (done != null && done) {
                                continue;
                            }
                            String videoId = values.getAsString("video_id");
                            if (videoId != null && id.equals(videoId)) {
                                values.put("description", description);
                                values.put("duration", duration);
                                values.put("viewCount", statViewCount);
                                values.put("likeCount", statLikeCount);
                                values.put("dislikeCount", statDislikeCount);
                                values.put("extra_info_finished", true);
                                // Stops at the first match, so duplicate ids in items each need
                                // their own returned video.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // データが不完全な項目は読み飛ばす
                }
            }
        }
    }

    /**
     * Fills item from the first video returned for one id, requesting only id and snippet. Returns
     * true only when extractFirstVideo found both a snippet and an id.
     */
    public static boolean fetchVideoInfo(final String apiKey, final String videoId, final String part, final ContentValues item) {
        boolean result = false;

        Logger.debug(tag, String.format("getVideoInfo(videoId=%s) called start.", videoId));

        try {
            YouTube.Videos.List search = new YouTube.Builder(transport, jsonFactory, new VideoInfoInitializer())
                    .setRootUrl(System.getProperty("dancenapp.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName(AppConfig.getAppName()).build().videos().list("id,snippet");

            search.setKey(apiKey);
            search.setId(videoId);
            // The part argument is used as the page token; a null value leaves it unset.
            search.setPageToken(part);

            VideoListResponse searchResponse = search.execute();
            final String nextPageToken = searchResponse.getNextPageToken();
            List<Video> searchResultList = searchResponse.getItems();
            Logger.debug(tag, String.format("response(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            result = extractFirstVideo(searchResultList, item);

        } catch (GoogleJsonResponseException e) {
            // getDetails() is null when the error body is not JSON, so the HTTP status message is
            // logged instead.
            Logger.error(tag, "There was a service error: " + e.getStatusCode() + " : " + (e.getDetails() != null ? e.getDetails().getMessage() : e.getStatusMessage()));
        } catch (IOException e) {
            Logger.error(tag, "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            Logger.error(tag, t.getMessage());
        }
        return result;
    }

    /**
     * Looks up every entry that has a video_id and merges the returned details into those entries.
     * For entries a1, b2 and a playlist entry without video_id, the id filter is "a1,b2" and
     * maxResults is 2. Returns true once the response is merged, even if no entry matched; it
     * returns false only when the request or its handling throws.
     */
    public static boolean fetchVideoDetails(final String apiKey, final String pageToken, final List<ContentValues> items) {
        boolean result = false;

        List<Video> searchResultList = null;
        String nextPageToken = null;
        try {
            YouTube.Videos.List search = new YouTube.Builder(transport, jsonFactory, new VideoDetailsInitializer())
                    .setRootUrl(System.getProperty("dancenapp.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName(AppConfig.getAppName()).build().videos().list("id,snippet,contentDetails,statistics");

            // The fields mask drops nextPageToken, so the logged token is null.
            search.setFields("items(id,snippet,contentDetails,statistics)");
            search.setKey(apiKey);
            ArrayList<String> ids = new ArrayList<String>();
            // With a null items list or no video ids, neither the id filter nor the limit is set.
            if (items != null) {
                for (ContentValues values : items) {
                    String videoId = values.getAsString("video_id");
                    if (videoId != null) {
                        ids.add(videoId);
                    }
                }
            }
            String idString = StringLists.join(ids, ",");
            if (!idString.isEmpty()) {
                search.setId(idString);
            }
            // The limit equals the id count, so one page can hold every requested video.
            Long limit = Long.valueOf(ids.size());
            if (limit > 0){
                search.setMaxResults(limit);
            }
            if (pageToken != null) {
                search.setPageToken(pageToken);
            }
            VideoListResponse searchResponse = search.execute();
            nextPageToken = searchResponse.getNextPageToken();
            searchResultList = searchResponse.getItems();
            Logger.debug(tag, String.format("response(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            mergeVideoDetails(searchResultList, items);

            // Set even when no entry matched or some videos were skipped during the merge.
            result = true;
        } catch (GoogleJsonResponseException e) {
            Logger.error(tag, "There was a service error: " + e.getStatusCode() + " : " + (e.getDetails() != null ? e.getDetails().getMessage() : e.getStatusMessage()));
        } catch (IOException e) {
            Logger.error(tag, "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            Logger.error(tag, t.getMessage());
        }

        return result;
    }

    /**
     * Appends one new entry per video returned for the given ids, requesting snippet, content
     * details and statistics; existing entries are not touched. Returns true when items is
     * non-empty afterwards, which counts entries already present.
     */
    public static boolean fetchVideoDetailsByIds(final String apiKey, final ArrayList<String> ids, final ArrayList<ContentValues> items) {
        boolean result = false;

        try {
            YouTube.Videos.List search = new YouTube.Builder(transport, jsonFactory, new VideoIdsInitializer())
                    .setRootUrl(System.getProperty("dancenapp.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName(AppConfig.getAppName()).build().videos().list("id,snippet,contentDetails,statistics");

            search.setFields("items(id,snippet,contentDetails,statistics)");
            search.setKey(apiKey);
            String idString = StringLists.join(ids, ",");
            if (!idString.isEmpty()) {
                search.setId(idString);
            }
            // A null ids list ends in the Throwable catch, so the call returns false.
            Long limit = Long.valueOf(ids.size());
            if (limit > 0){
                search.setMaxResults(limit);
            }
            VideoListResponse searchResponse = search.execute();
            final String nextPageToken = searchResponse.getNextPageToken();
            List<Video> searchResultList = searchResponse.getItems();
            Logger.debug(tag, String.format("response(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            result = convertVideos(searchResultList, items);

        } catch (GoogleJsonResponseException e) {
            Logger.error(tag, "There was a service error: " + e.getStatusCode() + " : " + (e.getDetails() != null ? e.getDetails().getMessage() : e.getStatusMessage()));
        } catch (IOException e) {
            Logger.error(tag, "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            Logger.error(tag, t.getMessage());
        }
        return result;
    }

    /**
     * Only the first video is read. video_id is written before the publish date is read, so a null
     * publish date throws after item already holds the id, and fetchVideoInfo then returns false.
     */
    private static boolean extractFirstVideo(final List<Video> searchResultList, final ContentValues item) {
        boolean result = false;
        if (searchResultList != null && !searchResultList.isEmpty()) {
            Video video = searchResultList.get(0);
            VideoSnippet snippet = video.getSnippet();

            String videoId = video.getId();
            // Without a snippet or an id, nothing is written and the result stays false.
            if (snippet != null && videoId != null) {
                item.put("video_id", videoId);
                item.put("published_date", snippet.getPublishedAt().toString());
                String title = snippet.getTitle();
                if (title != null) {
                    item.put("title", title);
                }
                String description = snippet.getDescription();
                if (description != null) {
                    item.put("description", description);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds one entry per video, copying each field only when present, except video_id, which is
     * put even when null. A null publish date in a present snippet throws out to
     * fetchVideoDetailsByIds, leaving the entries added so far in the list.
     */
    private static boolean convertVideos(final List<Video> searchResultList, final ArrayList<ContentValues> items) {
        boolean result = false;
        if (searchResultList != null && !searchResultList.isEmpty()) {
            for (Video video : searchResultList) {
                ContentValues item = new ContentValues();

                String videoId = video.getId();
                item.put("video_id", videoId);

                VideoSnippet snippet = video.getSnippet();
                if (snippet != null) {
                    item.put("published_date", snippet.getPublishedAt().toString());

                    String title = snippet.getTitle();
                    if (title != null) {
                        item.put("title", title);
                    }
                    String description = snippet.getDescription();
                    if (description != null) {
                        item.put("description", description);
                    }

                    ThumbnailDetails thumbList = snippet.getThumbnails();
                    if (thumbList != null) {
                        Thumbnail thumbDefault = thumbList.getDefault();
                        if (thumbDefault != null) {
                            String url = thumbDefault.getUrl();
                            if (url != null) {
                                item.put("thumbnail_default_url", url);
                            }
                            Long width = thumbDefault.getWidth();
                            if (width != null) {
                                item.put("thumbnail_default_width", width);
                            }
                            Long height = thumbDefault.getHeight();
                            if (height != null) {
                                item.put("thumbnail_default_height", height);
                            }
                        }
                    }

                }

                VideoContentDetails details = video.getContentDetails();
                if (details != null) {
                    String duration = details.getDuration();
                    if (duration != null) {
                        item.put("duration", duration);
                    }
                }

                VideoStatistics statistics = video.getStatistics();
                if (statistics != null) {
                    try {
                        // All three counts are read before any is stored, so one null count drops
                        // all three. With views present but no like count, the entry gets no
                        // statistics at all.
                        String viewCount = statistics.getViewCount().toString();
                        String likeCount = statistics.getLikeCount().toString();
                        String dislikeCount = statistics.getDislikeCount().toString();
                        if (viewCount != null) {
                            item.put("viewCount", viewCount);
                        }
                        if (likeCount != null) {
                            item.put("likeCount", likeCount);
                        }
                        if (dislikeCount != null) {
                            item.put("dislikeCount", dislikeCount);
                        }
                    } catch (Exception e) {
                        // 統計情報が不完全な場合は読み飛ばす
                    }
                }

                items.add(item);
            }
        }

        // Counts entries the caller already had, so a non-empty input list yields true even when
        // no video came back.
        result = !items.isEmpty();
        return result;
    }
}
