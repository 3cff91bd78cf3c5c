/*
 * Receives the parsed JSON of a successful Wikipedia summary request and logs it. It then passes
 * the JSON with the article web URL to WikiSummaryFetcher.sendSummary, which builds and broadcasts
 * the result intent.
 */
package jp.dralarel.rocknapp.search;

import com.android.volley.Response;

import org.json.JSONObject;

import jp.dralarel.common.log.Logger;
import jp.dralarel.rocknapp.IntentBroadcaster;

final class WikiSuccessListener implements Response.Listener<JSONObject> {

    final IntentBroadcaster callback;
    /**
     * Web base URL, copied unchanged into the broadcast intent.
     */
    final String wikiUrl;

    WikiSuccessListener(final IntentBroadcaster callback, final String wikiUrl) {
        this.callback = callback;
        this.wikiUrl = wikiUrl;
    }

    @Override
    public void onResponse(final JSONObject response) {
        Logger.debug(WikiSummaryFetcher.tag, String.format("Request success. %s", response.toString()));

        WikiSummaryFetcher.sendSummary(callback, response, this.wikiUrl);
    }

}
