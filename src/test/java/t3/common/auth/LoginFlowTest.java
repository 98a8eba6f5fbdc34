package t3.common.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.account.AccountServer;
import t3.utils.AppPaths;

/**
 * Signing in against the account-service stand-in, which signs nobody in, and the pasted login
 * code reaching the browser login.
 */
class LoginFlowTest {
    private static AccountServer server;

    @BeforeAll
    static void start() throws IOException {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("login-test").toString());
        server = new AccountServer(0);
        System.setProperty("accountAuthUrl", server.url());
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void refusedCodeAndUnknownTokenLeaveNobodySignedIn() {
        TokenClient client = new TokenClient(AuthSettings.getInstance());
        assertThrows(IOException.class, () -> client.exchangeCode("verifier", "http://127.0.0.1/cb", "code"));
        assertThrows(IOException.class, () -> client.fetchUserInfo("token"));
        assertNull(AuthManager.INSTANCE.getAccountDetails());
        assertNull(AuthManager.INSTANCE.getAccessToken());
    }

    @Test
    void pastedCodeGoesToTheWaitingLoginAndReportsItsOutcome() throws Exception {
        LoginFlow flow = new LoginFlow();
        CompletableFuture<Void> nobodyListening = flow.begin("x");
        assertThrows(ExecutionException.class, nobodyListening::get);

        String[] received = new String[1];
        flow.setCallback(pending -> {
            received[0] = pending.getCode();
            pending.complete(null);
        });
        flow.begin("the-code").get();
        assertEquals("the-code", received[0]);

        flow.setCallback(pending -> pending.fail(new IOException("refused")));
        CompletableFuture<Void> refused = flow.begin("bad");
        assertTrue(refused.isCompletedExceptionally());
    }
}
