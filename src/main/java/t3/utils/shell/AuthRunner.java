package t3.utils.shell;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcRedirectConfig;
import t3.common.auth.oidc.lock.ProcessLock;
import t3.utils.ResultHandler;
import app.utils.connman.ConnectionConfig;

/**
 * Runs the auth check on the shared command, holding the process lock so that only one
 * authentication uses the redirect port at a time.
 */
public class AuthRunner {

    private final Command template;

    private final AuthCallbacks options = new AuthCallbacks();

    public AuthRunner(Command template) {
        this.template = template;
        // Callbacks are attached once here and stay on the shared command for every later run.
        this.template.setOutputCallback(options.getOutputCallback());
        this.template.setErrorCallback(options.getErrorCallback());
    }

    public ShellOutput authenticate(ConnectionConfig config) {
        try {
            // Waits up to one minute for the lock; on timeout the locked-port message is returned
            // instead.
            if (ProcessLock.lock.tryAcquire(1, TimeUnit.MINUTES)) {
                ShellOutput output = executeAuthentication(config);
                // The lock is released on the normal path only after the output is built.
                ProcessLock.lock.release();
                return output;
            }
            return new ShellOutput(
                    "Unable to run authentication - port " + OidcRedirectConfig.getInstance().getPort() + " is currently locked.",
                    template.getShellStatus());
        } catch (Exception ex) {
            Logger.error(ex);
            ShellOutput output = new ShellOutput(ex.getMessage(), template.getShellStatus());
            // Also runs when tryAcquire itself threw, so release can happen without the lock ever
            // being acquired.
            ProcessLock.lock.release();
            return output;
        }
    }

    private ShellOutput executeAuthentication(ConnectionConfig config) {
        // Callback mechanisms stream lines to the configured consumer and stop condition instead
        // of returning one buffered reply.
        if (config.getAuthMechanism().usesCallbacks()) {
            options.configure(config.getAuthOptions());
            Consumer lineConsumer = options.getLineConsumer();
            BooleanSupplier stopCondition = options.getStopCondition();
            ResultHandler resultHandler = options.getResultHandler();

            String authCommand = MongoCommandBuilder.buildAuthCheck(config);
            // The auth command is sent through run, so the consumer, stop condition and result
            // handler receive its output.
            ShellCommand query = new ShellCommand(authCommand, true, false);
            return template.run(query, lineConsumer, stopCondition, resultHandler);
        }
        // Mechanisms without callbacks run the auth check directly.
        String authCommand = MongoCommandBuilder.buildAuthCheck(config);
        return template.execute(authCommand);
    }
}
