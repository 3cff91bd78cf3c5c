// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.Result: the data a request returned.
package com.twitter.sdk.android.core;

public class Result<T> {
    /**
     * The real Result also carries the HTTP response.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
