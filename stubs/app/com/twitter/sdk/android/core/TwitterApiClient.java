// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.TwitterApiClient: the REST API's services.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.SearchService;

public class TwitterApiClient {
    public SearchService getSearchService() {
        return new SearchService();
    }
}
