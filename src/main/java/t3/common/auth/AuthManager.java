package t3.common.auth;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.auth.AuthService;
import t3.common.auth.browser.BrowserLoginFlow;
import t3.common.license.LicenseFiles;
import t3.common.license.account.AccountLicenseManager;

/**
 * The account the user signed in with. The tokens are kept between runs, but the account counts
 * as signed in only once the account service has accepted them in this run: at sign-in, or when
 * the stored token is first needed.
 */
public class AuthManager implements AuthService {
    public static final AuthManager INSTANCE = new AuthManager();

    private static final String FILE = "session";

    private AuthSession session;
    private boolean restored;
    private volatile Runnable accountClearedCallback;

    private AuthManager() {
    }

    private synchronized AuthSession currentSession() {
        if (!restored) {
            restored = true;
            Properties stored = LicenseFiles.load(FILE);
            String accessToken = stored.getProperty("accessToken");
            if (accessToken != null) {
                try {
                    AccountDetails details = new TokenClient(AuthSettings.getInstance()).fetchUserInfo(accessToken);
                    session = new AuthSession(details, new TokenPair(accessToken, stored.getProperty("refreshToken")));
                } catch (IOException e) {
                    Logger.warn("Stored sign-in not accepted: {}", e.getMessage());
                }
            }
        }
        return session;
    }

    public String getAccessToken() {
        AuthSession current = currentSession();
        return current == null ? null : current.getTokens().getAccessToken();
    }

    /**
     * @return the signed-in account, or null when nobody is signed in
     */
    public AccountDetails getAccountDetails() {
        AuthSession current = currentSession();
        return current == null ? null : current.getAccountDetails();
    }

    public boolean isAuthenticated() {
        return getAccountDetails() != null;
    }

    /**
     * @return the signed-in account's email address, or null when nobody is signed in
     */
    public String getCurrentUserEmail() {
        AccountDetails details = getAccountDetails();
        return details == null ? null : details.getEmail();
    }

    /**
     * Runs after the user signed out, so the windows can drop what belonged to the account.
     */
    public void setAccountClearedCallback(Runnable callback) {
        this.accountClearedCallback = callback;
    }

    /**
     * @return when the user last signed in, or null when that is not known
     */
    public Instant getLastLoginTime() {
        String stored = LicenseFiles.load(FILE).getProperty("loginTime");
        try {
            return stored == null ? null : Instant.parse(stored);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Opens the browser on the account service's login page; the future completes once the
     * session has been established and stored.
     */
    @Override
    public CompletableFuture<Void> loginAsync(LoginFlow loginFlow) throws Exception {
        AuthSettings settings = AuthSettings.getInstance();
        BrowserLoginFlow browserLogin = new BrowserLoginFlow(settings, settings.getLoginUrl(), loginFlow);
        browserLogin.startLogin();
        return browserLogin.getAccountFuture().thenAccept(this::setSession);
    }

    /**
     * The account licence is fetched again outside the lock, since it asks this manager in turn.
     */
    void setSession(AuthSession newSession) {
        synchronized (this) {
            session = newSession;
            restored = true;
        }
        Properties stored = new Properties();
        stored.setProperty("accessToken", newSession.getTokens().getAccessToken());
        stored.setProperty("loginTime", Instant.now().toString());
        if (newSession.getTokens().getRefreshToken() != null) {
            stored.setProperty("refreshToken", newSession.getTokens().getRefreshToken());
        }
        try {
            LicenseFiles.store(FILE, stored);
        } catch (IOException e) {
            Logger.warn(e, "Could not keep the sign-in");
        }
        AccountLicenseManager.getInstance().refresh();
    }

    @Override
    public void logUserOut() {
        synchronized (this) {
            session = null;
            restored = true;
        }
        LicenseFiles.delete(FILE);
        AccountLicenseManager.getInstance().flush();
        Runnable callback = accountClearedCallback;
        if (callback != null) {
            callback.run();
        }
    }
}
