package t3.common.auth;

import java.net.URI;

/**
 * The account service's sign-in settings. Its address is set with the JVM option
 * -DaccountAuthUrl=... (scheme, host and port); the login page with -DaccountLoginUrl=....
 */
public final class AuthSettings {
    private static final AuthSettings INSTANCE = new AuthSettings();

    private AuthSettings() {
    }

    public static AuthSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Scheme, host and port of the account service, without a trailing slash.
     */
    public String getBaseUrl() {
        String url = System.getProperty("accountAuthUrl", "https://auth.vendor.example");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Host and port of the account service.
     */
    public String getDomain() {
        return URI.create(getBaseUrl()).getRawAuthority();
    }

    public String getLoginUrl() {
        return System.getProperty("accountLoginUrl", "https://www.vendor.example/login");
    }

    public String getAudience() {
        return "https://api.vendor.example";
    }

    public String getClientId() {
        return System.getProperty("accountClientId", "desktop-client");
    }

    public String getIdentityProvider() {
        return "vendor-accounts";
    }
}
