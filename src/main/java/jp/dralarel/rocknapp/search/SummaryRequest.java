package jp.dralarel.rocknapp.search;

import com.android.volley.t;
import com.android.volley.toolbox.r;
import com.android.volley.u;

import java.util.HashMap;
import java.util.Map;

import jp.dralarel.rocknapp.AppConfig;

/**
 * Request that adds the app's User-Agent header to every summary query.
 */
final class SummaryRequest extends r {

    SummaryRequest(int method, String url, u listener, t errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> i() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("User-Agent", AppConfig.getUserAgent());
        return params;
    }
}
