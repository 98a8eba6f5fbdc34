/*
 * Turns the query parameters of an authorization callback into an OidcRequestParams, chooses which
 * of two redirect builders answers the browser, and passes the parsed parameters to waiting code
 * through a future. A caller parses with parseCallback, may build a redirect from the result, and
 * completes the future that getResult exposes.
 */
package t3.common.auth.device;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.util.Fields;

import t3.common.oidc.OidcRequestParams;
import t3.common.auth.oidc.redirect.AuthRedirectBuilder;

public class AuthCallbackResolver {
	private final CompletableFuture result = new CompletableFuture();
	private final AuthRedirectBuilder errorRedirect, successRedirect;

	public AuthCallbackResolver(AuthRedirectBuilder errorRedirect, AuthRedirectBuilder successRedirect) {
		this.errorRedirect = errorRedirect;
		this.successRedirect = successRedirect;
	}

	public OidcRequestParams parseCallback(Fields queryParams) {
		String error = queryParams.getValue("error");
		String description = queryParams.getValue("error_description");
		OidcRequestParams ret;
		// An error takes precedence over a code, but a blank error counts as absent, so the code
		// branch runs. The error and its description go into the issuer and scopes fields.
		if (error != null && !error.isBlank()) {
			ret = OidcRequestParams.empty().withIssuer(error).withScopes(description);
		} else {
			String code = queryParams.getValue("code");
			String state = queryParams.getValue("state");
			// The code and state go into the client id and nonce fields. A missing or blank code
			// sets the issuer to a fixed message instead.
			if (code != null && !code.isBlank()) {
				ret = OidcRequestParams.empty().withClientId(code).withNonce(state);
			} else {
				ret = OidcRequestParams.empty().withIssuer("Invalid authorization code");
			}
		}
		return ret;
	}

	public String buildRedirect(OidcRequestParams callbackParams) {
		// A null issuer selects the error builder. Otherwise the issuer is passed as a parameter
		// to the success builder.
		return callbackParams.getIssuer() == null
			? errorRedirect.build()
			: successRedirect.withParameter(callbackParams.getIssuer()).build();
	}

	public void complete(OidcRequestParams callbackParams) {
		// Only the first call completes the future, and later calls keep the first value.
		result.complete(callbackParams);
	}

	public CompletableFuture<OidcRequestParams> getResult() {
		return result;
	}
}
