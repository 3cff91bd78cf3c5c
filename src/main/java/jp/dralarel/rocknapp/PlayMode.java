package jp.dralarel.rocknapp;

/**
 * Derived from the preferences by PlaybackSettings.getPlayMode.
 */
enum PlayMode {
    /** リピートは無し */
    NONE,
    /** リピート再生 */
    SINGLE,
    /** リピート再生 and 自動再生 */
    MULTIPLE,
}
