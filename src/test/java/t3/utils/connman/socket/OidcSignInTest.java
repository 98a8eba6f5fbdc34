package t3.utils.connman.socket;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import stubs.oidc.IdentityProviderServer;

/**
 * The OIDC mode hands the driver t3.common.oidc's sign-in as its callback: asked for a token with
 * the identity provider the server names, it runs the device flow there (the user types the code
 * it shows) and returns the provider's access token with its refresh token.
 */
class OidcSignInTest {

    @Test
    void deviceFlowSignInGivesTheDriverTheProvidersToken() throws Exception {
        Connection3 c = new Connection3();
        c.setAuthMode(AuthMechanism.OIDC);
        c.getOidcSettings().setDeviceAuth(true);
        MongoCredential.OidcCallback callback = ConnectionPool.credentialFor(c).getMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY, null);
        assertNotNull(callback);

        Display display = Display.getDefault();
        try (IdentityProviderServer idp = new IdentityProviderServer(0)) {
            CompletableFuture<MongoCredential.OidcCallbackResult> result = CompletableFuture.supplyAsync(() -> callback.onRequest(context(idp.issuer())));
            // the user reads the code the dialog shows and enters it at the provider
            display.timerExec(50, new Runnable() {
                @Override
                public void run() {
                    for (Shell s : display.getShells()) {
                        if (s.getText().equals("Browser authentication needed")) {
                            approve(idp.issuer(), findCode(s));
                            return;
                        }
                    }
                    display.timerExec(50, this);
                }
            });
            long end = System.currentTimeMillis() + 30_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            MongoCredential.OidcCallbackResult tokens = result.getNow(null);
            assertNotNull(tokens, "the sign-in finished");
            assertTrue(idp.issued(tokens.getAccessToken()));
            assertNotNull(tokens.getRefreshToken());
        }
    }

    private static String findCode(Shell dialog) {
        List<Control> todo = new ArrayList<>(List.of(dialog.getChildren()));
        while (!todo.isEmpty()) {
            Control control = todo.remove(0);
            if (control instanceof Text) {
                return ((Text) control).getText();
            }
            if (control instanceof Composite) {
                todo.addAll(List.of(((Composite) control).getChildren()));
            }
        }
        throw new AssertionError("no code shown");
    }

    private static void approve(String issuer, String userCode) {
        try {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(issuer + "/device/verify?user_code=" + userCode)).build(),
                    HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the driver hands the callback once the server named its identity provider. */
    private static MongoCredential.OidcCallbackContext context(String issuer) {
        MongoCredential.IdpInfo idp = new MongoCredential.IdpInfo() {
            @Override
            public String getIssuer() {
                return issuer;
            }

            @Override
            public String getClientId() {
                return "test-client";
            }

            @Override
            public List<String> getRequestScopes() {
                return List.of();
            }
        };
        return new MongoCredential.OidcCallbackContext() {
            @Override
            public MongoCredential.IdpInfo getIdpInfo() {
                return idp;
            }

            @Override
            public Duration getTimeout() {
                return Duration.ofMinutes(5);
            }

            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public String getRefreshToken() {
                return null;
            }

            @Override
            public String getUserName() {
                return null;
            }
        };
    }
}
