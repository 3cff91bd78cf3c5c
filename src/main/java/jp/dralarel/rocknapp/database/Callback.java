/*
 * A single-method interface whose run takes no arguments and returns nothing.
 */
package jp.dralarel.rocknapp.database;

public interface Callback {
    void run();
}
