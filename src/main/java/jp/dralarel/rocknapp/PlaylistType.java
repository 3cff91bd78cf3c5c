/*
 * Fixed set of four playlist kinds; DEFAULT is VideoPlaylist's starting type.
 */
package jp.dralarel.rocknapp;

enum PlaylistType {
    DEFAULT, FEATURED, USERS, FAVORITES
}
