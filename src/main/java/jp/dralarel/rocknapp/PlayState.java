/*
 * Enumerates player playback states, from idle and playing to error and unknown.
 */
package jp.dralarel.rocknapp;

enum PlayState {
    IDLE,
    PLAYING,
    PAUSED,
    STOPPED,
    VIDEO_STARTED,
    VIDEO_ENDED,
    ERROR,
    UNKNOWN
}
