// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.AppSession: a guest (application) session.
package com.twitter.sdk.android.core;

public class AppSession {
}
