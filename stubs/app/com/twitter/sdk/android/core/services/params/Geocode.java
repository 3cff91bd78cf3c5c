// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.services.params.Geocode (a search's
// area; the app passes none).
package com.twitter.sdk.android.core.services.params;

/**
 * Holds no point or radius, unlike Twitter Kit's Geocode.
 */
public class Geocode {
}
