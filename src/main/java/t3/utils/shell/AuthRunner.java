package t3.utils.shell;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcRedirectConfig;
import t3.common.auth.oidc.lock.ProcessLock;
import app.utils.connman.ConnectionConfig;

/**
 * Runs the auth check on the shared command, holding the process lock so that only one
 * authentication uses the redirect port at a time.
 */
public class AuthRunner {

    private final MongoShell2 template;

    private final AuthCallbacks options = new AuthCallbacks();

    public AuthRunner(MongoShell2 template) {
        this.template = template;
    }

    public ShellOutput authenticate(ConnectionConfig config) {
        boolean acquired = false;
        try {
            // Waits up to one minute for the lock; on timeout the locked-port message is returned
            // instead.
            acquired = ProcessLock.lock.tryAcquire(1, TimeUnit.MINUTES);
            if (acquired) {
                ShellOutput output = executeAuthentication(config);
                // The lock is released on the normal path only after the output is built.
                ProcessLock.lock.release();
                return output;
            }
            return new ShellOutput(
                    "Unable to run authentication - port " + OidcRedirectConfig.getInstance().getPort() + " is currently locked.",
                    template.getStatus());
        } catch (Exception ex) {
            Logger.error(ex);
            ShellOutput output = new ShellOutput(ex.getMessage(), template.getStatus());
            // Released here only when the lock was acquired before the failure.
            if (acquired) {
                ProcessLock.lock.release();
            }
            return output;
        }
    }

    private ShellOutput executeAuthentication(ConnectionConfig config) {
        // Callback mechanisms stream lines to the configured consumer and stop condition instead
        // of returning one buffered reply.
        if (config.getAuthMechanism().usesCallbacks()) {
            options.setRedirectUri(OidcRedirectConfig.getInstance().getRedirectUrl());
            // Lines are collected as the shell prints them; once it goes quiet (waiting for the
            // browser) they show the prompt (URL and code), which stays open until the sign-in
            // command returns.
            Consumer lineConsumer = options.lineCollector();
            template.setIdleHandler(options.onOutputComplete());
            BooleanSupplier stopCondition = options.cancelCheck();

            String authCommand = MongoCommandBuilder.authCommand(config);
            // The auth command is sent through run, so the consumer and stop condition receive
            // its output.
            ShellCommand query = new ShellCommand(authCommand, true, false);
            try {
                return template.runCommand(query, lineConsumer, stopCondition);
            } finally {
                template.setIdleHandler((c) -> {
                });
                options.closeAuth().accept(null);
            }
        }
        // Mechanisms without callbacks run the auth check directly.
        String authCommand = MongoCommandBuilder.authCommand(config);
        return template.executeScript(authCommand);
    }
}
