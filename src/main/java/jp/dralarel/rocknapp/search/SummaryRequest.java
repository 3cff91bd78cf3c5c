/*
 * Volley request for the Wikipedia summary JSON that sends a User-Agent header taken from
 * AppConfig.
 */
package jp.dralarel.rocknapp.search;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import jp.dralarel.rocknapp.AppConfig;

final class SummaryRequest extends JsonObjectRequest {

    SummaryRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call and holds only the User-Agent entry, so this method
        // contributes no other headers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("User-Agent", AppConfig.getUserAgent());
        return params;
    }
}
