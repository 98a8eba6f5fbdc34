package t3.common.auth.oidc.redirect;

/**
 * Where a browser login sends the user back to: the local listener, its pages and how long to
 * wait for the user.
 */
public interface RedirectConfig {

    void setLocalListeningPort(int port);

    int getLocalListeningPort();

    String getRedirectPath();

    String getRedirectUrl();

    boolean isLoginSucceeded();

    void setLoginSucceeded(boolean value);

    String getSuccessPath();

    String getFailurePath();

    String getLocalBaseUrl();

    String getThankYouUrl();

    String getSuccessPageResource();

    String getFailurePageResource();

    int getTimeoutSeconds();

    boolean shouldOpenBrowser();
}
