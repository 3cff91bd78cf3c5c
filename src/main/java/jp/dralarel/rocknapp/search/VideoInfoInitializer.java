/*
 * HTTP request initializer for the YouTube client in fetchVideoInfo; each request passes through
 * unchanged.
 */
package jp.dralarel.rocknapp.search;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

final class VideoInfoInitializer implements HttpRequestInitializer {

    @Override
    public void initialize(final HttpRequest request) {
    }

}
