/*
 * Supplies the redirect settings for the browser login: a loopback redirect URL built from a port
 * set at runtime, success and failure paths and page resources, a timeout, and a flag recording
 * whether the login succeeded. One shared instance is used by both AccessManagerClient and
 * AccessManagerApi.
 */
package t3.auth.access;

import t3.common.auth.oidc.redirect.RedirectConfig;

public class LoginRedirectConfig implements RedirectConfig {

    /**
     * Loopback address prefix; the port is appended, so the redirect target stays on the local
     * machine.
     */
    private final String localBaseUrl = "http://127.0.0.1:";

    /**
     * A value of -1 means no port yet; the getters that need the port throw until
     * setLocalListeningPort is called.
     */
    private int listeningPort = -1;
    /**
     * beginLogin resets this flag before each login from LoginRequest.isRefresh, which always
     * returns false.
     */
    private boolean loginSucceeded;

    private static LoginRedirectConfig instance;
    public static LoginRedirectConfig getInstance() {
        if (instance == null) {
            instance = new LoginRedirectConfig();
        }
        return instance;
    }

    @Override
    public void setLocalListeningPort(int port) {
        listeningPort = port;
    }

    @Override
    public int getLocalListeningPort() {
        if (listeningPort == -1) {
            throw new RuntimeException("LocalListeningPort is not set");
        }
        return listeningPort;
    }

    @Override
    public String getRedirectPath() { return "/redirect"; }

    @Override
    public String getRedirectUrl() {
        if (listeningPort == -1) {
            throw new RuntimeException("LocalListeningPort is not set");
        }
        return localBaseUrl + listeningPort + getRedirectPath();
    }

    @Override
    public boolean isLoginSucceeded() {
        return loginSucceeded;
    }

    @Override
    public void setLoginSucceeded(boolean value) {
        loginSucceeded = value;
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
    public String getLocalBaseUrl() {
        if (listeningPort == -1) {
            throw new RuntimeException("LocalListeningPort is not set");
        }
        return localBaseUrl + listeningPort;
    }

    @Override
    public String getThankYouUrl() {
        return "https://www.vendor.example/thank-you";
    }

    @Override
    public String getSuccessPageResource() {
        return "t3/common/oidc/OIDC_login_success.html";
    }

    @Override
    public String getFailurePageResource() {
        return "t3/common/oidc/OIDC_login_failed.html";
    }

    @Override
    public int getTimeoutSeconds() {
        return 5;
    }

    @Override
    public boolean shouldOpenBrowser() {
        return true;
    }
}
