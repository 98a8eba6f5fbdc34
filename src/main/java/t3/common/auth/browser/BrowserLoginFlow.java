package t3.common.auth.browser;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthSession;
import t3.common.auth.AuthSettings;
import t3.common.auth.LoginFlow;
import t3.common.auth.PendingLogin;
import t3.common.auth.TokenClient;
import t3.common.auth.TokenPair;
import t3.utils.LicenseChecker;
import t3.utils.NamedThread;

/**
 * This class kicks off an OAuth login flow using PKCE in the browser. The login page reports the
 * authorization code to a loopback server; the flow is completed once the code has been exchanged
 * for a session.
 */
public class BrowserLoginFlow {
  /**
   * Both code paths, the loopback callback and the login flow callback, compete to complete
   * accountFuture. Only the first completion takes effect; later results are dropped.
   */
  private final AuthSettings settings;
  private final CompletableFuture<AuthSession> accountFuture;
  private final PkceChallenge pkce;
  private final String redirectUri;

  /**
   * @param flow     Login flow that may deliver the authorization code instead of the loopback server.
   */
  public BrowserLoginFlow(final AuthSettings settings, final String loginUrl, final LoginFlow flow) throws Exception {
    this.settings = settings;
    // A new verifier is made for each flow. The same instance must be used both to build the
    // challenge in startLogin and to exchange the code.
    this.pkce = PkceChallenge.create();
    this.accountFuture = new CompletableFuture<>();
    // The loopback server reports the account to the browser once the session is established
    final LoopbackServer loopback = new LoopbackServer(accountFuture.thenApply(AuthSession::getAccountDetails));
    // Login page URL carrying the loopback callback and the application version
    redirectUri = new URIBuilder(loginUrl)
      .addParameter("s3t_callback", loopback.getRedirectUri())
      .addParameter("s3t_version", LicenseChecker.getInstance().getVersion())
      .build().toString();
    // Complete the session once the loopback server has received the code
    loopback.getCodeFuture().whenComplete((code, error) -> {
      if (error != null) {
        Logger.warn(error);
        accountFuture.completeExceptionally(error);
      } else {
        try {
          // Exchange authorization code for an access token
          accountFuture.complete(exchangeCode(code));
        } catch (Exception e) {
          Logger.warn(e);
          accountFuture.completeExceptionally(e);
        }
      }
    });
    // Single worker for codes delivered through the login flow; shut down once the session is complete.
    // A refused code leaves the flow open for a retry, so the worker is a daemon that never keeps the
    // program alive after its window closes.
    final ExecutorService es = Executors.newSingleThreadExecutor(NamedThread.factory("BrowserLoginFlow"));
    // The executor is shut down on success or failure, so no task can be submitted after
    // completion.
    accountFuture.whenComplete((obj, error) -> es.shutdown());
    // Codes delivered through the login flow instead of the loopback server
    flow.setCallback((PendingLogin pl) -> {
      // Ignores codes that arrive once a session exists or the flow has failed. A callback that
      // passes this check just before completion may still be rejected by the shut-down executor.
      if (accountFuture.isDone()) {
        return;
      }

      es.submit(() -> {
        try {
          // Exchange authorization code for an access token
          accountFuture.complete(exchangeCode(pl.getCode()));
          // The pending login is confirmed even if the loopback path completed the future first,
          // because complete does not report whether it won.
          pl.complete((Void) null);
        } catch (Exception e) {
          Logger.warn(e);
          pl.fail(e);
        }
      });
    });// setCallback
  }

  /**
   * Runs a blocking network exchange, then fetches user info with the new access token. Any
   * IOException fails the flow.
   */
  private AuthSession exchangeCode(String code) throws IOException {
    TokenClient client = new TokenClient(settings);
    TokenPair tokens = client.exchangeCode(this.pkce.getCodeVerifier(), this.redirectUri, code);
    AccountDetails accountDetails = client.fetchUserInfo(tokens.getAccessToken());
    return new AuthSession(accountDetails, tokens);
  }

  /**
   * Opens the browser on the provider's authorize endpoint. offline_access asks for a refresh
   * token, and S256 declares that the challenge is a SHA-256 hash.
   */
  public void startLogin() throws Exception {
    String uri = new URIBuilder("https://" + settings.getDomain() + "/authorize")
      .addParameter("audience", settings.getAudience())
      .addParameter("scope", "openid profile email offline_access")
      .addParameter("response_type", "code")
      .addParameter("client_id", settings.getClientId())
      .addParameter("identity_provider", settings.getIdentityProvider())
      .addParameter("code_challenge", pkce.getCodeChallenge())
      .addParameter("code_challenge_method", "S256")
      .addParameter("redirect_uri", this.redirectUri)
      .toString();

    new BrowserLauncher().open(uri);
  }

  public CompletableFuture<AuthSession> getAccountFuture() {
    return accountFuture;
  }
}
