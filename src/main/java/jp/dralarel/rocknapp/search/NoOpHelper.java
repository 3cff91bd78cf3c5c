/*
 * Provides a static method that does nothing and returns at once.
 */
package jp.dralarel.rocknapp.search;

public class NoOpHelper {

    public static void noOp() {
    }

}
