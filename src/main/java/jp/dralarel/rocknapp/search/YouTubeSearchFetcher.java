package jp.dralarel.rocknapp.search;

import android.content.ContentValues;

import com.google.a.a.b.y;
import com.google.a.b.a.a.g;
import com.google.a.b.a.a.i;
import com.google.a.b.a.a.j;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.AppConfig;

/**
 * Runs YouTube searches and appends the results to a caller-supplied list of ContentValues.
 */
public class YouTubeSearchFetcher {

    private static final String tag = YouTubeSearchFetcher.class.getSimpleName();
    private static final y transport = new com.google.a.a.b.a.f();
    private static final com.google.a.a.c.c jsonFactory = new com.google.a.a.c.a.a_2();

    /**
     * Keeps only results whose kind is youtube#playlist. Thumbnail fields are set only when a
     * default thumbnail exists.
     */
    private static void addPlaylistItems(final List<g> results, final List<ContentValues> items) {
        if (results != null) {
            for (g result : results) {
                final com.google.a.b.a.a.e rid = result.a();
                if (rid.a().equals("youtube#playlist")) {
                    ContentValues values = new ContentValues();
                    values.put("playlist_id", rid.b());
                    values.put("published_date", result.b().h().toString());
                    values.put("title", result.b().j());
                    values.put("description", result.b().c());
                    values.put("channel_id", result.b().a());
                    values.put("channel_title", result.b().b());
                    j thumbList = result.b().i();
                    if (thumbList != null) {
                        i thumbDefault = thumbList.a();
                        if (thumbDefault != null) {
                            values.put("thumbnail_default_url", thumbDefault.b());
                            values.put("thumbnail_default_width", thumbDefault.c());
                            values.put("thumbnail_default_height", thumbDefault.a());
                        }
                    }
                    items.add(values);
                }
            }
        }
    }

    /**
     * Searches videos across all channels. Results and their merged details are appended to items.
     */
    public static boolean searchVideos(final String apiKey, final String keyword, final String regionCode, final String pageToken, final Long maxResults, ArrayList<ContentValues> items) {
        return executeSearch(apiKey, null, keyword, "video", regionCode, pageToken, maxResults, items);
    }

    /**
     * Returns true when items ends up non-empty. Any failure is logged and returns false, so
     * earlier contents of items also count toward the result.
     */
    private static boolean executeSearch(final String apiKey, final String channelId, final String searchString, final String type, final String regionCode, final String pageToken, final Long maxResults, final List<ContentValues> items) {
        boolean result = false;

        // The category filter is applied only to video searches.
        String videoCategoryId = "10";

        try {
            com.google.a.b.a.d search = new com.google.a.b.a.b(transport, jsonFactory, new EmptySearchInitializer()).i(AppConfig.getAppName()).a().h().a("id,snippet");

            search.b(apiKey);
            search.e(type);
            if (type.equals("video") && videoCategoryId != null) {
                search.h(videoCategoryId);
            }
            if (channelId != null) {
                search.c(channelId);
            }
            if (searchString != null) {
                search.f(searchString);
            }
            if (regionCode != null) {
                search.i(regionCode);
            }
            if (pageToken != null) {
                search.d(pageToken);
            }
            search.a("items(id,snippet)");
            search.g("moderate");
            if (maxResults != null) {
                search.a(maxResults);
            } else {
                // When maxResults is null, the search asks for 5 results.
                search.a(5l);
            }

            com.google.a.b.a.a.f searchResponse = search.d();
            final String nextPageToken = searchResponse.a();
            List<g> searchResultList = searchResponse.b();
            Logger.debug(tag, String.format("searchResponse(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            if (type.equals("playlist")) {
                addPlaylistItems(searchResultList, items);
            } else if (type.equals("video")) {
                addVideoItems(searchResultList, items);

                // This second call fills in duration and statistics for the ids just added. It
                // reuses the search page token as the videos page token.
                YouTubeVideoFetcher.fetchVideoDetails(apiKey, pageToken, items);
            }

            result = !items.isEmpty();

        } catch (com.google.a.a.a.a.c e) {
            Logger.error(tag, "There was a service error: " + e.a().a() + " : " + e.a().b());
        } catch (IOException e) {
            Logger.error(tag, "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            Logger.error(tag, t.getMessage());
        }
        return result;
    }

    /**
     * Keeps only results whose kind is youtube#video and stores their ids under video_id, which
     * later calls use to match records.
     */
    private static void addVideoItems(final List<g> results, final List<ContentValues> items) {
        if (results != null) {
            for (g result : results) {
                final com.google.a.b.a.a.e rid = result.a();
                if (rid.a().equals("youtube#video")) {
                    ContentValues values = new ContentValues();
                    values.put("video_id", rid.c());
                    values.put("published_date", result.b().h().toString());
                    values.put("title", result.b().j());
                    values.put("description", result.b().c());
                    j thumbList = result.b().i();
                    if (thumbList != null) {
                        i thumbDefault = thumbList.a();
                        if (thumbDefault != null) {
                            values.put("thumbnail_default_url", thumbDefault.b());
                            values.put("thumbnail_default_width", thumbDefault.c());
                            values.put("thumbnail_default_height", thumbDefault.a());
                        }
                    }
                    items.add(values);
                }
            }
        }
    }
}
