/*
 * Checked exception carrying the fixed message "IntMaxOverflow" and no cause.
 */
package jp.dralarel.rocknapp;

public class IntMaxOverflowException extends Exception {
    public IntMaxOverflowException() {
        super("IntMaxOverflow");
    }
}
