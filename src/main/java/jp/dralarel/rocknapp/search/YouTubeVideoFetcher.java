package jp.dralarel.rocknapp.search;

import android.content.ContentValues;

import com.google.a.a.b.y;
import com.google.a.b.a.a.ac;
import com.google.a.b.a.a.ad;
import com.google.a.b.a.a.i;
import com.google.a.b.a.a.j;
import com.google.a.b.a.a.l;
import com.google.a.b.a.a.n;
import com.google.a.b.a.a.t;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.AppConfig;
import jp.dralarel.util.StringLists;

/**
 * Fetches video details from the videos endpoint and either merges them into existing records or
 * builds new ones.
 */
public class YouTubeVideoFetcher {

    private static final String tag = YouTubeVideoFetcher.class.getSimpleName();
    private static final y transport = new com.google.a.a.b.a.f();
    private static final com.google.a.a.c.c jsonFactory = new com.google.a.a.c.a.a_2();

    /**
     * Each result fills the first record with the same video_id whose extra_info_finished flag is
     * unset, then sets that flag. A duplicate id therefore fills the next matching record.
     */
    private static void mergeVideoDetails(final List<l> results, final List<ContentValues> items) {
        if (results != null && !results.isEmpty()) {
            for (l result : results) {
                ac snippet = result.c();
                // A null snippet, details or statistics field throws here, and that result is
                // skipped whole, leaving its record unmarked.
                try {
                    String description = snippet.a();
                    n details = result.a();
                    String duration = details.a();

                    ad state = result.h();
                    String statViewCount = state.c().toString();
                    String statLikeCount = state.b().toString();
                    String statDislikeCount = state.a().toString();

                    String id = result.b();
                    if (id != null) {
                        for (ContentValues values : items) {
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
     * Fills item from the first returned video. Returns false when none comes back or a call
     * fails.
     */
    public static boolean fetchVideoInfo(final String apiKey, final String videoId, final String part, final ContentValues item) {
        boolean result = false;

        Logger.debug(tag, String.format("getVideoInfo(videoId=%s) called start.", videoId));

        try {
            com.google.a.b.a.f search = new com.google.a.b.a.b(transport, jsonFactory, new VideoInfoInitializer()).i(AppConfig.getAppName()).a().i().a("id,snippet");

            search.b(apiKey);
            search.d(videoId);
            search.c(part);

            t searchResponse = search.d();
            final String nextPageToken = searchResponse.a();
            List<l> searchResultList = searchResponse.b();
            Logger.debug(tag, String.format("response(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            result = extractFirstVideo(searchResultList, item);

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
     * Returns true whenever the call succeeds, even if no record matched. Records without a
     * video_id are not part of the request.
     */
    public static boolean fetchVideoDetails(final String apiKey, final String pageToken, final List<ContentValues> items) {
        boolean result = false;

        List<l> searchResultList = null;
        String nextPageToken = pageToken;
        String eventId = null;
        try {
            com.google.a.b.a.f search = new com.google.a.b.a.b(transport, jsonFactory, new VideoDetailsInitializer()).i(AppConfig.getAppName()).a().i().a("id,snippet,contentDetails,statistics");

            search.a("items(id,snippet,contentDetails,statistics)");
            search.b(apiKey);
            ArrayList<String> ids = new ArrayList<String>();
            if (items != null) {
                for (ContentValues values : items) {
                    String videoId = values.getAsString("video_id");
                    if (videoId != null) {
                        ids.add(videoId);
                    }
                }
            }
            String idString = StringLists.join(ids, ",");
            // With no ids, the id filter and limit are left unset, so the request goes out without
            // them.
            if (!idString.isEmpty()) {
                search.d(idString);
            }
            // The limit equals the id count, so a list of 3 ids asks for at most 3 results.
            Long limit = Long.valueOf(ids.size());
            if (limit > 0){
                search.a(limit);
            }
            if (nextPageToken != null) {
                search.c(nextPageToken);
            }
            t searchResponse = search.d();
            eventId = searchResponse.a();
            searchResultList = searchResponse.b();
            Logger.debug(tag, String.format("response(eventId=%s, listCount=%s)", eventId, searchResultList.size()));

            mergeVideoDetails(searchResultList, items);

            result = true;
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
     * Builds new records from the given ids and appends them. Returns true when items is non-empty
     * afterwards.
     */
    public static boolean fetchVideoDetailsByIds(final String apiKey, final ArrayList<String> ids, final ArrayList<ContentValues> items) {
        boolean result = false;

        try {
            com.google.a.b.a.f search = new com.google.a.b.a.b(transport, jsonFactory, new VideoIdsInitializer()).i(AppConfig.getAppName()).a().i().a("id,snippet,contentDetails,statistics");

            search.a("items(id,snippet,contentDetails,statistics)");
            search.b(apiKey);
            String idString = StringLists.join(ids, ",");
            if (!idString.isEmpty()) {
                search.d(idString);
            }
            Long limit = Long.valueOf(ids.size());
            if (limit > 0){
                search.a(limit);
            }
            t searchResponse = search.d();
            final String nextPageToken = searchResponse.a();
            List<l> searchResultList = searchResponse.b();
            Logger.debug(tag, String.format("response(eventId=%s, listCount=%s)", nextPageToken, searchResultList.size()));

            result = convertVideos(searchResultList, items);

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
     * Requires both a snippet and an id. Title and description are copied only when present.
     */
    private static boolean extractFirstVideo(final List<l> searchResultList, final ContentValues item) {
        boolean result = false;
        if (searchResultList != null && !searchResultList.isEmpty()) {
            l result1 = searchResultList.get(0);
            ac snippet = result1.c();

            String videoId = result1.b();
            if (snippet != null && videoId != null) {
                item.put("video_id", videoId);
                item.put("published_date", snippet.b().toString());
                String title = snippet.h();
                if (title != null) {
                    item.put("title", title);
                }
                String description = snippet.a();
                if (description != null) {
                    item.put("description", description);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Adds one record per result even when snippet, details or statistics are missing. video_id
     * may then be stored as null.
     */
    private static boolean convertVideos(final List<l> searchResultList, final ArrayList<ContentValues> items) {
        boolean result = false;
        if (searchResultList != null && !searchResultList.isEmpty()) {
            for (l result1 : searchResultList) {
                ContentValues item = new ContentValues();

                String videoId = result1.b();
                item.put("video_id", videoId);

                ac snippet = result1.c();
                if (snippet != null) {
                    item.put("published_date", snippet.b().toString());

                    String title = snippet.h();
                    if (title != null) {
                        item.put("title", title);
                    }
                    String description = snippet.a();
                    if (description != null) {
                        item.put("description", description);
                    }

                    j thumbList = snippet.c();
                    if (thumbList != null) {
                        i thumbDefault = thumbList.a();
                        if (thumbDefault != null) {
                            String url = thumbDefault.b();
                            if (url != null) {
                                item.put("thumbnail_default_url", url);
                            }
                            Long width = thumbDefault.c();
                            if (width != null) {
                                item.put("thumbnail_default_width", width);
                            }
                            Long height = thumbDefault.a();
                            if (height != null) {
                                item.put("thumbnail_default_height", height);
                            }
                        }
                    }

                }

                n details = result1.a();
                if (details != null) {
                    String duration = details.a();
                    if (duration != null) {
                        item.put("duration", duration);
                    }
                }

                ad statistics = result1.h();
                if (statistics != null) {
                    // If any count is null, its toString throws and none of the three counts are
                    // stored.
                    try {
                        String viewCount = statistics.c().toString();
                        String likeCount = statistics.b().toString();
                        String dislikeCount = statistics.a().toString();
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

        // The result reflects the whole list, so records already in items make it true even when
        // nothing was added.
        result = !items.isEmpty();
        return result;
    }
}
