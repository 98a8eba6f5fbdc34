/*
 * Drives the legacy mongo executable for an interactive session, telling the base shell class
 * which executable and helper script to use. connect sends JavaScript that opens a client, picks
 * the database, then applies read preference, write concern and credentials in that order,
 * reporting each step to a task and an output handler. When SSH tunnelling is on, each server
 * address is first swapped for the local end of a tunnel. readOutput collects the shell's printed
 * lines until an end-token line appears, which is how each run or execute call knows where its
 * answer stops.
 */
package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.db.ComparisonSorter;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import app.utils.connman.RemoveElementCallback;
import app.utils.connman.RenameTask;
import t3.utils.connman.preference.ReadPreferenceResolver;
import t3.utils.f.mongo.MongoSerializer;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnelFactory;

public class MongoShell extends AbstractShell {

    // Warnings are read out of the reader. Ignore.
    private static final Set IGNORED_MESSAGES = Set.of("Cannot use 'commands' readMode, degrading to 'legacy' mode",
            "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater.");

    /**
     * Every argument goes unchanged to the base shell class; no setup of its own happens here.
     */
    public MongoShell(ConnectionManager connection, String filePath, Runnable runWhenReady, ComparisonSorter docSorter,
            Supplier autoCompleteIteration) {
        super(connection, filePath, runWhenReady, docSorter, autoCompleteIteration);
    }

    @Override
    protected String getShellExecutable() {
        return "mongo";
    }

    @Override
    protected String getHelperScriptName() {
        return "mega_shell_utils.js";
    }

    @Override
    protected void prepareEnvironment() {
        // Nothing is needed here.
    }

    /**
     * Each step waits for its own output through run or execute, so the steps must stay in this
     * order. Every path that does not throw ends in notifyConnected, and failed paths also send an
     * exit command. An SshException is thrown only when tunnels cannot be opened to every host.
     */
    @Override
    protected void connect(ConnectionManager confMgr, String database, List<ServerAddress> hostsAndPorts,
            OutputHandler outputHandler, RenameTask task) throws SshException {
        String taskTitle = "Connecting shell to \"" + confMgr.getUri() + "\"";
        task.begin(taskTitle);
        ConnectionConfig config = confMgr.getConnectionConfig();

        if (config.isSshTunnelEnabled()) {
            // Close existing SSH tunnels if any of them is no longer open.
            if (this.sshTunnels != null && sshTunnels.stream().anyMatch(tun -> !tun.isOpen())) {
                closeTunnels();
            }
            // Establish SSH tunnels.
            sshTunnels = hostsAndPorts.stream()
                    .map(address -> {
                        try {
                            // A tunnel that fails to open yields null and is dropped, so the size
                            // check below sees the shortfall.
                            return SshTunnelFactory.of(config).open(address.getHost(), address.getPort());
                        } catch (SshException e) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Fail if not all tunnels were established.
            if (sshTunnels.size() != hostsAndPorts.size()) {
                // Tunnels that did open are closed before throwing, so none are left open.
                closeTunnels();
                throw new SshException("SSH tunnel could not be created to some of the target servers");
            }
            // Map hosts to tunnel local host and port.
            hostsAndPorts = sshTunnels.stream()
                    .map(tunnel -> new ServerAddress(tunnel.getLocalHost(), tunnel.getLocalPort()))
                    .collect(Collectors.toList());
        }

        // A null, empty or blank name falls back to test; otherwise the name is kept untrimmed, so
        // " sales" stays " sales".
        String targetDatabase = Strings.nullToEmpty(database).trim().isEmpty() ? "test" : database;
        StringBuilder connectDbCommand = new StringBuilder();
        connectDbCommand.append("db = new Mongo(\"mongodb://");
        connectDbCommand.append(hostsAndPorts.stream().map(HostAddressFormatter::formatHost).collect(Collectors.joining(",")));
        // The replicaSet option needs a set name and more than one host; through SSH tunnels it is
        // left out and an info message is shown instead, with the warned flag recording that.
        if (!Strings.isNullOrEmpty(config.getReplicaSetName()) && hostsAndPorts.size() > 1) {
            if (config.isSshTunnelEnabled()) {
                outputHandler.report(
                        "[INFO] Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell. " +
                                "Some of the replica set features like \"read preference\" and \"read preference tag sets\" are only available with direct connections.",
                        outputHandler.INFO);
                this.sshReplicaSetWarned = true;
            } else {
                connectDbCommand.append("/?replicaSet=");
                connectDbCommand.append(config.getReplicaSetName());
            }
        }
        connectDbCommand.append("\").getDB(\"");
        // The name is escaped because it sits inside a double-quoted JavaScript string.
        connectDbCommand.append(MongoSerializer.escape(targetDatabase));
        connectDbCommand.append("\")");

        ShellOutput commandOutput = run(new ShellCommand(connectDbCommand.toString(), true));
        String text = commandOutput.getText();
        String replacedDatabase = targetDatabase.replace('\r', '\n');
        // Success means the whole output is the name plus a newline, or the name is a full line
        // after earlier text; for sales, "sales\n" and "note\nsales\n" pass while "salesX\n"
        // fails. Carriage returns in the name become newlines first so the comparison still works
        // line by line.
        boolean databaseSelectedBool = text.equals(replacedDatabase + "\n") ||
                text.indexOf("\n" + replacedDatabase + "\n") > 0;
        // On failure the whole output object is delivered so the user sees what the shell printed;
        // on success only its text is reported with the shell status.
        if (!databaseSelectedBool) {
            outputHandler.deliver(commandOutput);
        } else {
            outputHandler.report(text, commandOutput.getShellStatus());
        }

        // The connect step's task is closed with the selection result whether it succeeded or not.
        task.finish(taskTitle, databaseSelectedBool, false);
        if (!databaseSelectedBool) {
            notifyConnected(outputHandler, task);
            // Trigger shell exit.
            execute("exit");
            return;
        }

        // With a single host setReadPref is never sent.
        if (hostsAndPorts.size() > 1) {
                // Set read preference if it is not a default.
            ReadPreferenceResolver.resolve(config).ifPresent(prefType -> {
                StringBuilder sb = new StringBuilder();
                sb.append("db.getMongo().setReadPref(\"");
                sb.append(prefType.toUriString());
                sb.append("\"");
                // Tag sets go in as a second argument for every mode except primary.
                if (RemoveElementCallback.PRIMARY != prefType) {
                    sb.append(", ");
                    sb.append(config.getReadPreferenceTags());
                }
                sb.append(")");
                outputHandler.deliver(run(new ShellCommand(sb.toString(), false)));
            });
        }

            // Set write concern if it is not a default.
        if (config.getWriteConcern() != null &&
                (config.getWriteConcern().getWObject() != null ||
                        config.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null ||
                        config.getWriteConcern().getJournal() != null)) {
            // Reached only when at least one of w, wtimeout or journal is set; present parts are
            // written in the order w, wtimeout, j.
            StringBuilder sb = new StringBuilder();
            sb.append("db.getMongo().setWriteConcern({");
            if (config.getWriteConcern().getWObject() != null) {
                sb.append("w:");
                // A string w such as majority is quoted while a number is not, giving w:"majority"
                // or w:2.
                boolean quoteW = config.getWriteConcern().getWObject() instanceof String;
                sb.append(quoteW ? "\"" : "");
                sb.append(config.getWriteConcern().getWObject());
                sb.append(quoteW ? "\"" : "");
                // A trailing comma is left when a later part is missing, e.g. "{w:2,}".
                sb.append(",");
            }
            if (config.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
                sb.append("wtimeout:");
                sb.append(config.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
                sb.append(",");
            }
            if (config.getWriteConcern().getJournal() != null) {
                sb.append("j:");
                sb.append(config.getWriteConcern().getJournal());
            }
            sb.append("})");
            outputHandler.deliver(run(new ShellCommand(sb.toString(), false)));
        }
        // Authentication runs last, after the connection and its options are in place.
        if (config.isAuthenticationRequired()) {
            String loginTaskLabel = "Authenticating shell";
                task.begin(loginTaskLabel);
            // The check must run in the auth database; when that differs from the target the shell
            // switches to it, checks, and switches back only on success.
            final boolean needToSwitchDb = config.getAuthDatabase() != null &&
                    !config.getAuthDatabase().equals(targetDatabase);
            if (needToSwitchDb) {
                useDatabase(config.getAuthDatabase(), false);
                ShellOutput output = execute(MongoCommandBuilder.buildAuthCheck(config));
                String result = Strings.nullToEmpty(output.getText()).trim();
                // The 1 from the auth check may share the output with other lines, so a line equal
                // to 1 anywhere counts; e.g. "switched to db admin\n1" passes through the endsWith
                // test.
                boolean loggedIn = result.equals("1") ||
                        result.startsWith("1\n") ||
                        result.indexOf("\n1\n") > 0 ||
                        result.endsWith("\n1");
                task.finish(loginTaskLabel, loggedIn, false);
                if (loggedIn) {
                    outputHandler.deliver(new ShellOutput("authenticated\n", this.shellStatus));
                    useDatabase(targetDatabase, false);
                    notifyConnected(outputHandler, task);
                } else {
                    String errorMsg = MongoCommandBuilder.authFailureMessage(config, result);
                    outputHandler.deliver(new ShellOutput(errorMsg, this.shellStatus));
                    notifyConnected(outputHandler, task);
                    // Trigger shell exit.
                    execute("exit");
                }
            } else {
                ShellOutput output = execute(MongoCommandBuilder.buildAuthCheck(config));
                // Here the trimmed output must be exactly 1, so any extra line counts as failure.
                boolean loggedIn = Strings.nullToEmpty(output.getText()).trim().equals("1");
                task.finish(loginTaskLabel, loggedIn, false);
                // Messages in this branch carry the status returned with the check, while the
                // other branch uses the shell's current status.
                ShellStatus status = output.getShellStatus();
                if (loggedIn) {
                    outputHandler.deliver(new ShellOutput("authenticated\n", status));
                    notifyConnected(outputHandler, task);
                } else {
                    String errorMsg = "authentication failed, please review connection settings.\n";
                    outputHandler.deliver(new ShellOutput(errorMsg, status));
                    notifyConnected(outputHandler, task);
                    // Trigger shell exit.
                    execute("exit");
                }
            }
        } else {
            notifyConnected(outputHandler, task);
        }
    }

    /**
     * Reads until the end token, a cancel request, or the running flag turning false; the consumer
     * gets each kept line with its newline and then a final null to mark the end.
     */
    @Override
    protected ShellOutput readOutput(String endToken, Consumer<String> customConsumer,
            BooleanSupplier isCancelled) {
        StringBuilder capturedOutput = new StringBuilder();
        String row;
        long started = System.currentTimeMillis();
        while (running) {
            try {
                row = null;
                // ready() is polled so the loop does not block in readLine and can still notice
                // cancellation and the running flag.
                if (reader.ready()) {
                    row = reader.readLine();
                }
                // Cancellation is checked after a read, so a line read in the same pass is dropped
                // rather than captured.
                if (isCancelled != null && isCancelled.getAsBoolean()) {
                    // Canceled.
                    break;
                }
                if (row != null) {
                    // The token may follow a prompt on the same line, e.g. with token T both "T"
                    // and "db> T" end reading.
                    if (row.equals(endToken) || row.endsWith("> " + endToken)) {
                        // The line is the end token.
                        // End reading.
                        break;
                    }
                    if (row.startsWith(boundaryPrefix)) {
                        // A different boundary line means the expected token was not the next one
                        // seen; reading fails instead of merging two commands' output.
                        throw new IllegalStateException("Unexpected boundary: '" + row +
                                "', expected '" + endToken + "'");
                    }
                    if (IGNORED_MESSAGES.contains(row)) {
                        Logger.debug("Ignored line '" + row + "'.");
                        continue;
                    }
                    row += "\n";
                    capturedOutput.append(row);
                    // Notify.
                    if (customConsumer != null) {
                        customConsumer.accept(row);
                    }
                } else {
                    // Wait.
                    pause(10);
                }
            } catch (IOException e) {
                // Read errors do not end the loop; it waits 100 ms, logs, and tries again while
                // running.
                pause(100);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }
        // Report end.
        if (customConsumer != null) {
            customConsumer.accept(null);
        }
        // The duration covers the whole wait, idle pauses included, from the first read attempt.
        Duration duration = Duration.ofMillis(System.currentTimeMillis() - started);
        return new ShellOutput(capturedOutput.toString(), duration, this.shellStatus);
    }
}
