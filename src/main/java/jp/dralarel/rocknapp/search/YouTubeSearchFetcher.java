/*
 * Searches YouTube through the Data API client library and appends each hit as ContentValues to a
 * caller-owned list. executeSearch builds a new YouTube client on each call, using a shared
 * transport and JSON factory. It sets the search filters, runs one request and, depending on type,
 * copies playlist or video results into the list. For video searches, it then calls
 * YouTubeVideoFetcher.fetchVideoDetails to merge duration and statistics into the same entries.
 * Every error is caught and logged, and the outcome is reported as a boolean.
 */
package jp.dralarel.rocknapp.search;

import android.content.ContentValues;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.AppConfig;

public class YouTubeSearchFetcher {

    private static final String tag = YouTubeSearchFetcher.class.getSimpleName();
    /**
     * Shared by every call; each executeSearch builds its own YouTube client on top of these two.
     */
    private static final HttpTransport transport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Appends one entry per result whose kind is youtube#playlist and skips other kinds; a null
     * result list adds nothing. Thumbnail fields are set only when a default thumbnail exists.
     */
    private static void addPlaylistItems(final List<SearchResult> results, final List<ContentValues> items) {
        if (results != null) {
            for (SearchResult result : results) {
                final ResourceId rid = result.getId();
                if (rid.getKind().equals("youtube#playlist")) {
                    ContentValues values = new ContentValues();
                    values.put("playlist_id", rid.getPlaylistId());
                    // A null snippet or publish date throws here, and executeSearch then returns
                    // false. Entries appended before the throw stay in the list.
                    values.put("published_date", result.getSnippet().getPublishedAt().toString());
                    values.put("title", result.getSnippet().getTitle());
                    values.put("description", result.getSnippet().getDescription());
                    values.put("channel_id", result.getSnippet().getChannelId());
                    values.put("channel_title", result.getSnippet().getChannelTitle());
                    ThumbnailDetails thumbList = result.getSnippet().getThumbnails();
                    if (thumbList != null) {
                        Thumbnail thumbDefault = thumbList.getDefault();
                        if (thumbDefault != null) {
                            values.put("thumbnail_default_url", thumbDefault.getUrl());
                            values.put("thumbnail_default_width", thumbDefault.getWidth());
                            values.put("thumbnail_default_height", thumbDefault.getHeight());
                        }
                    }
                    items.add(values);
                }
            }
        }
    }

    /**
     * Runs a video search with no channel and no page token. Results are appended to items. The
     * return value is true whenever items is non-empty afterwards, which also counts entries the
     * caller put in before.
     */
    public static boolean searchVideos(final String apiKey, final String keyword, final String order, final String regionCode, final Long maxResults, ArrayList<ContentValues> items) {
        return executeSearch(apiKey, null, keyword, "video", order, regionCode, null, maxResults, items);
    }

    /**
     * A null channelId, searchString, order, regionCode or pageToken leaves that filter unset, and
     * maxResults defaults to 5. A null type fails on equals, lands in the Throwable catch and
     * returns false.
     */
    private static boolean executeSearch(final String apiKey, final String channelId, final String searchString, final String type, final String order, final String regionCode, final String pageToken, final Long maxResults, final List<ContentValues> items) {
        boolean result = false;

        // Fixed category id, sent only for video searches.
        String videoCategoryId = "10";

        try {
            // The system property dancenapp.youtube.rootUrl overrides the API root when set;
            // otherwise the library's default root is used.
            YouTube.Search.List search = new YouTube.Builder(transport, jsonFactory, new EmptySearchInitializer())
                    .setRootUrl(System.getProperty("dancenapp.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName(AppConfig.getAppName()).build().search().list("id,snippet");

            search.setKey(apiKey);
            search.setType(type);
            if (type.equals("video") && videoCategoryId != null) {
                search.setVideoCategoryId(videoCategoryId);
            }
            if (channelId != null) {
                search.setChannelId(channelId);
            }
            if (searchString != null) {
                search.setQ(searchString);
            }
            if (order != null) {
                search.setOrder(order);
            }
            if (regionCode != null) {
                search.setRegionCode(regionCode);
            }
            if (pageToken != null) {
                search.setPageToken(pageToken);
            }
            // The partial-response mask keeps only items, so nextPageToken is absent and the debug
            // line logs null for it.
            search.setFields("items(id,snippet)");
            search.setSafeSearch("moderate");
            if (maxResults != null) {
                search.setMaxResults(maxResults);
            } else {
                search.setMaxResults(5l);
            }

            SearchListResponse searchResponse = search.execute();
            final String nextPageToken = searchResponse.getNextPageToken();
            List<SearchResult> searchResultList = searchResponse.getItems();
            Logger.debug(tag, String.format("searchResponse(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            if (type.equals("playlist")) {
                addPlaylistItems(searchResultList, items);
            } else if (type.equals("video")) {
                addVideoItems(searchResultList, items);

                // This second call fills in duration and statistics for the ids just added; the
                // ids select them, so no page token is sent.
                YouTubeVideoFetcher.fetchVideoDetails(apiKey, null, items);
            }

            // result depends only on items, and the details call's return value is ignored, so a
            // failed details call still yields true once entries were added.
            result = !items.isEmpty();

        } catch (GoogleJsonResponseException e) {
            // getDetails() is null when the error body is not JSON, so the HTTP status message is
            // logged instead.
            Logger.error(tag, "There was a service error: " + e.getStatusCode() + " : " + (e.getDetails() != null ? e.getDetails().getMessage() : e.getStatusMessage()));
        } catch (IOException e) {
            Logger.error(tag, "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            // Runtime failures, such as a null snippet, land here and also return false.
            Logger.error(tag, t.getMessage());
        }
        return result;
    }

    /**
     * Same mapping as addPlaylistItems but for youtube#video results, keyed by video_id and
     * without the channel fields.
     */
    private static void addVideoItems(final List<SearchResult> results, final List<ContentValues> items) {
        if (results != null) {
            for (SearchResult result : results) {
                final ResourceId rid = result.getId();
                if (rid.getKind().equals("youtube#video")) {
                    ContentValues values = new ContentValues();
                    values.put("video_id", rid.getVideoId());
                    values.put("published_date", result.getSnippet().getPublishedAt().toString());
                    values.put("title", result.getSnippet().getTitle());
                    values.put("description", result.getSnippet().getDescription());
                    ThumbnailDetails thumbList = result.getSnippet().getThumbnails();
                    if (thumbList != null) {
                        Thumbnail thumbDefault = thumbList.getDefault();
                        if (thumbDefault != null) {
                            values.put("thumbnail_default_url", thumbDefault.getUrl());
                            values.put("thumbnail_default_width", thumbDefault.getWidth());
                            values.put("thumbnail_default_height", thumbDefault.getHeight());
                        }
                    }
                    items.add(values);
                }
            }
        }
    }
}
