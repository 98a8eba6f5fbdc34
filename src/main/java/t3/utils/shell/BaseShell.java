package t3.utils.shell;

import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.IntelliShellHistory;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionLogger;
import app.utils.document.DocumentField;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.shell.format.StatementTextFormatter;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.ssh.SshException;

/**
 * A shell executable (mongosh) run as a child process with its standard input and output piped.
 * Each command is written to the process followed by a boundary line (a comment that the REPL
 * echoes after its prompt), and the subclass reads the output up to that echo. The subclass
 * connects the process to the server in startProcess; this class owns the process, the session's
 * busy flag and the last shell status.
 */
public abstract class BaseShell implements ShellSession {

    /** Numbers the boundaries of one process, so that a stale echo is never taken for a new one. */
    private final AtomicLong boundaryCounter = new AtomicLong();

    protected final Connection2 connection;
    protected final String sessionId;
    private final Runnable onClose;
    /** The history the session's commands belong to; kept for the tab that reads it. */
    private final IntelliShellHistory queryHistory;
    /** Gives, per command, whether find and aggregate calls are redirected into the result view. */
    private final Supplier queryRedirectSupplier;

    private Process process;
    private PrintWriter shellInput;
    protected BufferedReader shellOutput;
    protected volatile boolean running;
    protected volatile ShellStatus status;
    private volatile boolean busy;
    private volatile boolean initialized;

    protected BaseShell(Connection2 conn, String sessionId, Runnable onClose, IntelliShellHistory queryHistory,
                        Supplier queryRedirectSupplier) {
        this.connection = conn;
        this.sessionId = sessionId;
        this.onClose = onClose;
        this.queryHistory = queryHistory;
        this.queryRedirectSupplier = queryRedirectSupplier;
    }

    /** The executable's name, looked up on the PATH unless the shell setting names a file. */
    protected abstract String getExecutableName();

    /** Classpath resource holding the helper functions loaded into each new process. */
    protected abstract String getExtensionResourcePath();

    protected abstract void loadExtensions();

    protected abstract void startProcess(Connection2 conn, String db, List addresses, ShellOutputBuilder outputBuilder,
                                         ConnectionLogger connectionLogger) throws SshException;

    /** Script run before a command whose find/aggregate calls are redirected. */
    protected abstract String getRedirectPreamble();

    protected abstract ShellOutput runRawCommand(String boundary, Consumer lineConsumer, BooleanSupplier cancelCheck);

    /**
     * Starts the process and connects it to the database; returns everything the connection
     * printed. A process that cannot be started is reported as an IOException. It waits for the
     * lock of a command still reading the interrupted process, which ends once running is false.
     */
    public synchronized ShellOutput start(String db, String executable, ConnectionLogger connectionLogger) throws IOException, SshException {
        String exe = executable == null || executable.isBlank() ? getExecutableName() : executable;
        ProcessBuilder pb = new ProcessBuilder(exe, "--nodb", "--norc");
        pb.redirectErrorStream(true);
        process = pb.start();
        shellInput = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        shellOutput = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        running = true;
        List<ServerAddress> addresses = new ArrayList<>();
        for (String host : connection.getHosts()) {
            addresses.add(new ServerAddress(host));
        }
        ShellOutputBuilder outputBuilder = new ShellOutputBuilder();
        startProcess(connection, db, addresses, outputBuilder, connectionLogger);
        return outputBuilder.toResult();
    }

    /**
     * Loads the helper script resource (when there is one) and the subclass's extensions; after
     * this the session takes user commands.
     */
    protected void runInitialization(ShellOutputBuilder outputBuilder, ConnectionLogger connectionLogger) {
        String resource = getExtensionResourcePath();
        if (resource != null) {
            try (var in = BaseShell.class.getClassLoader().getResourceAsStream(resource)) {
                if (in != null) {
                    outputBuilder.appendResult(executeScript(IOUtils.toString(in, StandardCharsets.UTF_8)));
                } else {
                    Logger.warn("Shell helper script {} not found", resource);
                }
            } catch (IOException e) {
                Logger.warn(e, "Could not read shell helper script " + resource);
            }
        }
        loadExtensions();
        initialized = true;
        connectionLogger.finishAction("Connecting shell to \"" + connection.getName() + "\"", status == null || status.getStatusOk(), false);
    }

    public ShellOutput executeScript(String script) {
        return runCommand(new ShellCommand(script, false));
    }

    protected ShellOutput useDatabase(String db, boolean fetchShellStatus) {
        return runCommand(new ShellCommand("use " + db, fetchShellStatus));
    }

    /** Runs a command with no line consumer and no cancellation. */
    public ShellOutput runCommand(ShellCommand command) {
        return runCommand(command, null, null);
    }

    /**
     * Writes the command and its boundary and reads its output. Only one command runs at a time;
     * the session is busy until its output is read. With fetchShellStatus the database the shell
     * is on afterwards is read into the status.
     */
    public synchronized ShellOutput runCommand(ShellCommand command, Consumer lineConsumer, BooleanSupplier cancelCheck) {
        if (!running) {
            throw new IllegalStateException("The shell process is not running.");
        }
        busy = true;
        try {
            String text = command.getCommand();
            if (command.getRedirectQueries() && Boolean.TRUE.equals(queryRedirectSupplier == null ? null : queryRedirectSupplier.get())) {
                text = getRedirectPreamble() + text;
            }
            // The script runs as written, as from a file: each statement goes to the shell whole
            // (StatementTextFormatter.formatLines); in one that does not parse only the lines that
            // start with "." are joined to the line before, so the shell still reads the statement
            // whole and reports its syntax error (not "Invalid REPL keyword").
            ParsedScript parsed = ParsedScript.parse(text, false);
            if (parsed.getErrors().isEmpty()) {
                text = StatementTextFormatter.formatLines(parsed.getTree());
            } else {
                text = text.replaceAll("\\r?\\n\\s*(?=\\.[^.])", " ");
            }
            String boundary = "//" + sessionId + ":" + boundaryCounter.incrementAndGet();
            shellInput.println(text);
            writeBoundary(boundary);
            ShellOutput output = runRawCommand(boundary, lineConsumer, cancelCheck);
            if (command.getFetchShellStatus()) {
                status = readStatus();
                output = new ShellOutput(output.getText(), output.getDuration(), status, output.getShellQueryInfo());
            }
            return output;
        } finally {
            busy = false;
        }
    }

    /** Asks the process which database it is on; the status is not ok when the answer is not read. */
    private ShellStatus readStatus() {
        String boundary = "//" + sessionId + ":" + boundaryCounter.incrementAndGet();
        shellInput.println("print(JSON.stringify({db: db.getName()}))");
        writeBoundary(boundary);
        ShellOutput out = runRawCommand(boundary, null, null);
        String db = null;
        try {
            DocumentField doc = parseResult(extractJson(out.getText()));
            db = doc != null && doc.getField("db") != null ? String.valueOf(doc.getField("db").getValue()) : null;
        } catch (RuntimeException e) {
            Logger.debug(e, "Unreadable shell status: " + out.getText());
        }
        return new ShellStatus(0, db != null, String.join(",", connection.getHosts()), db,
                connection.getSettings().getUserName(), db == null ? null : db + "> ", null, null);
    }

    /**
     * Has the shell print the boundary once everything before it has run. The shell does not echo
     * its input when it is not on a terminal, so the boundary is printed rather than written as a
     * comment; it comes back after the prompt, e.g. "shop> //id:3".
     */
    private void writeBoundary(String boundary) {
        shellInput.println("print(\"" + boundary + "\")");
    }

    /** The text from the first '{' to the last '}', or null when there is none. */
    protected String extractJson(String text) {
        if (text == null) return null;
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        return start < 0 || end < start ? null : text.substring(start, end + 1);
    }

    protected DocumentField parseResult(String json) {
        if (json == null) return null;
        try {
            return new JsonParser2().parseFields(json, false);
        } catch (Exception e) {
            Logger.debug(e, "Not a JSON result: " + json);
            return null;
        }
    }

    protected void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            running = false;
        }
    }

    /** Subclasses close their SSH/proxy tunnels and then call this. */
    protected void closeTunnels() {
    }

    /** Interrupts the running command by stopping the process; the session must be started again. */
    public void interrupt() {
        if (process != null) process.destroy();
        running = false;
    }

    public boolean isBusy() { return busy; }

    public boolean isRunning() { return running && process != null && process.isAlive(); }

    public boolean isInitialized() { return initialized; }

    public ShellStatus getStatus() { return status; }

    public Connection2 getConnection() { return connection; }

    public IntelliShellHistory getQueryHistory() { return queryHistory; }

    @Override
    public void close() throws IOException {
        running = false;
        try {
            if (shellInput != null) {
                shellInput.println("exit");
            }
            if (process != null && process.isAlive()) {
                process.destroy();
            }
        } finally {
            closeTunnels();
            if (onClose != null) onClose.run();
        }
    }
}
