/*
 * Failure side of OidcResult, holding an error of any type that callers cast.
 */
package t3.common.oidc;

public final class OidcErrorResult extends OidcResult {
    private final Object error;

    public OidcErrorResult(Object error) {
        this.error = error;
    }

    public Object getError() {
        return error;
    }
}
