/*
 * Fetches a short plain-text Wikipedia extract for a keyword and broadcasts it as an intent
 * through the caller's IntentBroadcaster. loadSummary and loadSummaryFor read the API and web base
 * URLs from ContentDao, falling back to English Wikipedia. They then build a MediaWiki extracts
 * query whose character limit follows the screen size. loadFromCacheOrNetwork answers from the
 * shared Volley cache when an entry exists; otherwise it queues a SummaryRequest, whose
 * WikiSuccessListener calls back into sendSummary. sendSummary turns the JSON into a success or
 * failure intent.
 */
package jp.dralarel.rocknapp.search;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.rocknapp.AppController;
import jp.dralarel.rocknapp.IntentBroadcaster;
import jp.dralarel.rocknapp.database.ContentDao;
import jp.dralarel.util.ScreenUtils;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class WikiSummaryFetcher {

    /**
     * Package-visible so both Volley listeners log under the same tag.
     */
    static final String tag = WikiSummaryFetcher.class.getSimpleName();

    /**
     * Attached to each queued summary request, so Volley can cancel them together by tag.
     */
    private static final String requestTag = tag + "_REQUEST_MASTER_ARTICLE";

    /**
     * Maps screen size to the exchars limit, testing from the largest class down: xlarge 1024,
     * large 512, normal 256, anything else 128. A normal phone screen therefore asks for at most
     * 256 characters.
     */
    private static int getExtractLength(final Context con) {
        int length = 128;
        if (ScreenUtils.isXLargeScreen(con)) {
            length = 1024;
        } else if (ScreenUtils.isLargeScreen(con)) {
            length = 512;
        } else if (ScreenUtils.isNormalScreen(con)) {
            length = 256;
        } else {
            length = 128;
        }
        return length;
    }

    /**
     * Requests the summary for the keyword stored in string resources. For a keyword of "Rock
     * music" on a normal screen, the query appended to the API URL is
     * ?format=json&action=query&prop=extracts&titles=Rock+music&explaintext&exsectionformat=plain&exchars=256.
     */
    public static void loadSummary(final Context con, final IntentBroadcaster callback) {
        ContentValues values = ContentDao.loadWikiSiteUrls(con);

        String apiUrl = "http://en.wikipedia.org/w/api.php";
        String webUrl = "http://en.wikipedia.org/wiki/";
        // Each URL falls back on its own, so a stored API URL with no stored web URL still pairs
        // with the default web URL.
        if (values.getAsString("api") != null) {
            apiUrl = values.getAsString("api");
        }
        if (values.getAsString("web") != null) {
            webUrl = values.getAsString("web");
        }
        final String keyword = con.getResources().getString(R.string.wiki_default_keyword);
        String query = null;

        try {
            query = String.format("?format=json" + "&action=query" + "&prop=extracts" +
                    "&titles=%s" + "&explaintext" + "&exsectionformat=plain" + "&exchars=%s",
                    URLEncoder.encode(keyword, "UTF-8"), getExtractLength(con));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so query stays null and the load is skipped
            // only if encoding somehow fails.
            Logger.error(tag, e.getMessage());
        }

        if (query != null) {
            final String url = apiUrl + query;
            loadFromCacheOrNetwork(callback, url, webUrl);
        }
    }

    /**
     * Same as loadSummary but for the caller's keyword. The query is built inside the try because
     * encoding the keyword is the step that can fail.
     */
    public static void loadSummaryFor(final Context con, final IntentBroadcaster callback, final String aKeyword) {
        ContentValues values = ContentDao.loadWikiSiteUrls(con);

        String apiUrl = "http://en.wikipedia.org/w/api.php";
        String webUrl = "http://en.wikipedia.org/wiki/";
        if (values.getAsString("api") != null) {
            apiUrl = values.getAsString("api");
        }
        if (values.getAsString("web") != null) {
            webUrl = values.getAsString("web");
        }
        String query = "";

        try {
            String keyword = URLEncoder.encode(aKeyword, "UTF-8");
            // An empty keyword sends no request and no broadcast, so receivers hear nothing back.
            if (!keyword.isEmpty()) {
                query = String.format("?format=json" + "&action=query" + "&prop=extracts" +
                        "&titles=%s" + "&explaintext" + "&exsectionformat=plain" + "&exchars=%s",
                        keyword, getExtractLength(con));
                final String url = apiUrl + query;
                if (!query.isEmpty()) {
                    loadFromCacheOrNetwork(callback, url, webUrl);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, e.getMessage());
        }
    }

    /**
     * Looks up the shared Volley cache under the GET method constant, a colon and the URL, for
     * example "0:" followed by the full API URL. A hit is parsed and sent within this call, with
     * no network traffic. A miss queues a network request whose result arrives later through the
     * listeners.
     */
    private static void loadFromCacheOrNetwork(final IntentBroadcaster callback, final String url, final String wikiUrl) {
        // 全アプリで共通の RequestQueue のキャッシュから、指定したリクエストを取得
        final com.android.volley.Cache.Entry cachedResponse = AppController.getInstance().getRequestQueue().getCache().get(com.android.volley.Request.Method.GET + ":" + url);
        if (cachedResponse != null) {
            try {
                final String jsonString = new String(cachedResponse.data, "UTF-8");
                Logger.debug(tag, String.format("Cache found. %s", jsonString));
                final JSONObject object = new JSONObject(jsonString);
                sendSummary(callback, object, wikiUrl);
            } catch (Exception e) {
                // An undecodable or unparsable cache body is only logged; no failure intent is
                // sent on this path.
                Logger.error(tag, e.getMessage());
            }
        } else {
            final SummaryRequest request = new SummaryRequest(com.android.volley.Request.Method.GET,
                    url, new WikiSuccessListener(callback, wikiUrl), new WikiErrorListener());
            // Sets a 10000 ms initial timeout with one retry. With backoff multiplier 1.0, the
            // retry's timeout grows by its own size, to 20000 ms.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, requestTag);
        }
    }

    /**
     * Broadcasts the title, extract and web URL from the first page under query.pages. For
     * {"query":{"pages":{"736":{"title":"Rock","extract":"..."}}}}, the first key is "736". A
     * missing query, pages, title or extract throws JSONException, which becomes an intent with
     * PARAM_RESULT false.
     */
    static void sendSummary(final IntentBroadcaster callback, final JSONObject response, final String wikiUrl) {
        try {

            final JSONObject pages = response.getJSONObject("query").getJSONObject("pages");
            // An empty pages object sends no intent at all, neither success nor failure.
            if (pages.keys().hasNext()) {

                // A fresh key iterator yields the first key; any further pages are ignored.
                final String firstKey = pages.keys().next();
                final JSONObject info = pages.getJSONObject(firstKey);
                final String title = info.getString("title");
                final String extract = info.getString("extract");

                final Intent i = new Intent("dancenapp.ACTION_RESPONSE_WIKI_SUMMARY");
                i.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_WEB");
                i.putExtra("dancenapp.PARAM_RESULT", true);
                i.putExtra("title", title);
                i.putExtra("extract", extract);
                i.putExtra("wiki_web_url", wikiUrl);

                callback.broadcast(i);
            }
        } catch (Exception e) {
            Logger.error(tag, e.getMessage());
            // An exception while broadcasting the failure is swallowed, so it cannot escape into
            // the Volley callback or the cache path.
            try {
                final Intent i = new Intent("dancenapp.ACTION_RESPONSE_WIKI_SUMMARY");
                i.putExtra("dancenapp.SERVICE_TYPE", "dancenapp.SERVICE_TYPE_WEB");
                i.putExtra("dancenapp.PARAM_RESULT", false);

                callback.broadcast(i);
            } catch (Exception ex) {
            }
        }
    }
}
