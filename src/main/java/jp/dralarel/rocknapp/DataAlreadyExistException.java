/*
 * Checked exception carrying the fixed message "DataAlreadyExist" and no cause.
 */
package jp.dralarel.rocknapp;

/**
 * データが既に存在する場合のエクセプション
 */
public class DataAlreadyExistException extends Exception {
    public DataAlreadyExistException() {
        super("DataAlreadyExist");
    }
}
