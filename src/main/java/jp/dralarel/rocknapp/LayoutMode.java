/*
 * Fixed set of three layout modes; DEFAULT has ordinal zero.
 */
package jp.dralarel.rocknapp;

public enum LayoutMode {
    DEFAULT, PLAYER_ONLY, INFO_ONLY
}
