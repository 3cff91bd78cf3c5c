/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the outcome passed to
 * onInitializationFailure. The stand-in's player and thumbnail views always initialise.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    // The app names no result: it only passes the one it is given on.
}
