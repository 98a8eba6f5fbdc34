package t3.common.auth.oidc.settings;

/**
 * Where the MongoDB OIDC browser login sends the user back to: a fixed local port with its
 * pages, and how long to wait.
 */
public interface OidcRedirectSettings {

    int getPort();

    String getRedirectPath();

    String getRedirectUrl();

    boolean isUsed();

    void setUsed(boolean value);

    String getSuccessPath();

    String getFailurePath();

    String getBaseUrl();

    String getThankYouUrl();

    String getSuccessPage();

    String getFailurePage();

    int getTimeoutMinutes();

    boolean isSkipDialog();

    void setPollTimeout(int minutes);
}
