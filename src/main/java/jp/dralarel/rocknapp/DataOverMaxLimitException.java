/*
 * Checked exception carrying the fixed message "DataOverMaxLimit" and no cause.
 */
package jp.dralarel.rocknapp;

public class DataOverMaxLimitException extends Exception {
    public DataOverMaxLimitException() {
        super("DataOverMaxLimit");
    }
}
