/*
 * Fixed set of five screen kinds, starting with HOME.
 */
package jp.dralarel.rocknapp;

public enum ScreenType {
    HOME, FEATURED, PLAYER, FAVORITES, INFO
}
