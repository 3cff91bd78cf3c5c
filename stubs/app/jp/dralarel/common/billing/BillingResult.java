/*
 * Stand-in for the maker's in-app billing helper's result type (jp.dralarel.common.billing): a
 * billing response code (0 = OK) and its message.
 */
package jp.dralarel.common.billing;

public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
