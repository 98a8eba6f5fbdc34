/*
 * Success side of OidcResult; the value is untyped, so callers cast it to what the producing call
 * returns.
 */
package t3.common.oidc;

public final class OidcSuccessResult extends OidcResult {
    private final Object value;

    public OidcSuccessResult(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
