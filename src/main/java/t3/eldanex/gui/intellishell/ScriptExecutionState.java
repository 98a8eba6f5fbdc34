package t3.eldanex.gui.intellishell;

import java.io.IOException;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionLogger;
import app.utils.connman.ProgressIndicator;
import t3.utils.shell.BaseShell;
import t3.utils.shell.MongoShell2;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;

/**
 * One mongosh session of an IntelliShell script job, shared by the units that run on the same
 * connection. The session is started by the first unit that needs it, moved to each unit's
 * database, and closed when the job ends.
 */
public class ScriptExecutionState {

    private Connection2 connection;
    private ProgressIndicator progressIndicator;
    private BaseShell session;
    private String database;
    /** Set once starting the shell failed, so later units do not try again. */
    private boolean failed;

    /** True once a connection has been bound to this state. */
    public boolean isInitialized() {
        return connection != null;
    }

    /** Binds the connection the session runs on; every connection the program makes is a Connection2. */
    public void setConnection(Connection connection) {
        this.connection = (Connection2) connection;
    }

    /** The progress bar under the job, which the runner resets after each unit. */
    public void attach(ProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    /** The database the next script runs on; a running session is switched to it at once. */
    public void setDatabase(String database) {
        this.database = database;
        if (session != null && session.isRunning() && database != null && !database.isBlank()) {
            session.runCommand(new ShellCommand("use " + database, true));
        }
    }

    /**
     * Starts the shell on the bound connection when it is not running yet; false when there is no
     * connection or the shell cannot be started (the reason is logged).
     */
    public synchronized boolean isReady() {
        if (session != null && session.isRunning()) {
            return true;
        }
        if (connection == null || failed) {
            return false;
        }
        try {
            session = new MongoShell2(connection, UUID.randomUUID().toString().replace("-", ""), null, null, () -> Boolean.FALSE);
            String executable = connection.getShellSource() != null ? connection.getShellSource().locate() : null;
            session.start(database, executable, new ConnectionLogger() {
                @Override
                public String getPrefix() {
                    return "IntelliShell Script";
                }
            });
            return session.isRunning();
        } catch (Exception e) {
            Logger.error(e, "Could not start the shell for the IntelliShell script");
            failed = true;
            closeSession();
            return false;
        }
    }

    /** Runs the script in the session and returns everything it printed. */
    public String formatOutput(String script) {
        ShellOutput output = session.runCommand(new ShellCommand(script, false));
        return output.getText();
    }

    /** Closes the session; the next unit on this state starts a new one. */
    public synchronized void release() {
        closeSession();
        failed = false;
    }

    private void closeSession() {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (IOException e) {
            Logger.warn(e, "Could not close the IntelliShell script session");
        }
        session = null;
    }
}
