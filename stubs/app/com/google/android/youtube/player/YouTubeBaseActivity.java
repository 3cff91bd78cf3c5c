/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the renderer can't be had):
 * the Activity that hosts YouTubePlayerViews. Nothing beyond Activity is needed here.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
