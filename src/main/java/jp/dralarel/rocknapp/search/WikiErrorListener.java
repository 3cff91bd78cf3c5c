/*
 * Logs a failed Wikipedia summary request under WikiSummaryFetcher's tag. When an HTTP response
 * exists, it adds the status code, network time and headers. It sends no broadcast.
 */
package jp.dralarel.rocknapp.search;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import jp.dralarel.common.log.Logger;

final class WikiErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(final VolleyError error) {
        VolleyLog.d(WikiSummaryFetcher.tag, "Error: " + error.getMessage());
        NetworkResponse res = error.networkResponse;
        // networkResponse is null when no HTTP response came back, for example on a timeout or a
        // lost connection.
        if (res != null) {
            Logger.error(WikiSummaryFetcher.tag, String.format("Volley:[StatusCode=%s, NetworkTimeMs=%d, headers=%s]",
                    res.statusCode, res.networkTimeMs, res.headers.toString()));
        } else {
            Logger.error(WikiSummaryFetcher.tag, "Volley: response is none!");
        }
    }

}
