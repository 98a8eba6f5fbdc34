/*
 * Holds fixed settings for the browser sign-in's local redirect: port, paths, page resources and a
 * five-minute timeout. They are shared through one lazily created instance. The only mutable state
 * is the used flag, which OidcClient sets before each browser sign-in.
 */
package t3.common.oidc;

import t3.common.auth.oidc.settings.OidcRedirectSettings;

public class OidcRedirectConfig implements OidcRedirectSettings {

    private final String hostPrefix = "http://localhost:";
    private final int port = 27097;
    private boolean used;
    /**
     * Created on the first getInstance call and then reused by every caller, including
     * OidcDeviceFlow for its timeout.
     */
    private static OidcRedirectConfig instance;

    public static OidcRedirectConfig getInstance() {
        if (instance == null) {
            instance = new OidcRedirectConfig();
        }
        return instance;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getRedirectPath() {
        return "/redirect";
    }

    @Override
    public String getRedirectUrl() {
        // Equals getBaseUrl followed by getRedirectPath.
        return hostPrefix + port + "/redirect";
    }

    @Override
    public boolean isUsed() {
        return used;
    }

    @Override
    public void setUsed (boolean value) {
        used = value;
    }

    @Override
    public String getSuccessPath() {
        return "/success";
    }

    @Override
    public String getFailurePath() {
        return "/failure";
    }

    @Override
    public String getBaseUrl() {
        return hostPrefix + port;
    }

    @Override
    public String getThankYouUrl() {
        return "https://vendor.example/thank-you";
    }

    @Override
    public String getSuccessPage() {
        return "t3/common/oidc/OIDC_login_success.html";
    }

    @Override
    public String getFailurePage() {
        return "t3/common/oidc/OIDC_login_failed.html";
    }

    @Override
    public int getTimeoutMinutes() {
        // Also read by OidcDeviceFlow as the limit on polling for tokens.
        return 5;
    }

    @Override
    public boolean isSkipDialog() {
        return false;
    }

    @Override
    public void setPollTimeout(int minutes) {}
}
