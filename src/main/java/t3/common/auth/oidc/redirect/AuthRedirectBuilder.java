package t3.common.auth.oidc.redirect;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The address the local listener sends the browser on to after the login callback; the failure
 * page gets the error text as its "error" parameter.
 */
public final class AuthRedirectBuilder {
    private final String baseUrl;
    private final String parameter;

    public AuthRedirectBuilder(String baseUrl) {
        this(baseUrl, null);
    }

    private AuthRedirectBuilder(String baseUrl, String parameter) {
        this.baseUrl = baseUrl;
        this.parameter = parameter;
    }

    public AuthRedirectBuilder withParameter(String value) {
        return new AuthRedirectBuilder(baseUrl, value);
    }

    public String build() {
        return parameter == null ? baseUrl : baseUrl + "?error=" + URLEncoder.encode(parameter, StandardCharsets.UTF_8);
    }
}
