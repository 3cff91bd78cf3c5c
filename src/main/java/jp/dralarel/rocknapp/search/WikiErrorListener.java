package jp.dralarel.rocknapp.search;

import com.android.volley.aa;
import com.android.volley.l;
import com.android.volley.t;
import com.android.volley.z;

import jp.dralarel.common.log.Logger;

/**
 * Only logs the failure. No result Intent is broadcast, so listeners get nothing on a network
 * error.
 */
final class WikiErrorListener implements t {

    @Override
    public void a(final z error) {
        aa.b(WikiSummaryFetcher.tag, "Error: " + error.getMessage());
        // The response can be null, for example on a timeout with no reply, so status and headers
        // are logged only when it exists.
        l res = error.a;
        if (res != null) {
            Logger.error(WikiSummaryFetcher.tag, String.format("Volley:[StatusCode=%s, NetworkTimeMs=%d, headers=%s]",
                    Integer.valueOf(res.a), res.e, res.c.toString()));
        } else {
            Logger.error(WikiSummaryFetcher.tag, "Volley: response is none!");
        }
    }

}
