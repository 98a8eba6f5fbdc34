/*
 * Base of a two-case result holding either a success value or an error value, told apart by the
 * runtime subclass.
 */
package t3.common.oidc;

public abstract class OidcResult {
    OidcResult() {}

    public boolean isSuccess() {
        return this instanceof OidcSuccessResult;
    }

    public boolean isError() {
        return this instanceof OidcErrorResult;
    }

    /**
     * Valid only on an error result; on a success the cast throws ClassCastException, so check
     * isError first.
     */
    public Object getErrorValue() {
        return ((OidcErrorResult) this).getError();
    }

    public Object getSuccessValue() {
        return ((OidcSuccessResult) this).getValue();
    }
}
