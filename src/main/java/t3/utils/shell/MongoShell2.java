package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.IntelliShellHistory;
import t3.utils.Identifiers;
import t3.utils.UriOption;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionLogger;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.connman.socket.ConnectionPool;
import app.utils.document.DocumentField;
import t3.utils.f.mongo.MongoSerializer;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshProxyTunnel;
import t3.utils.ssh.SshTunnelFactory;
import t3.utils.proxy.ProxyProtocol;

/**
 * Wrapper for MongoDB shell (mongosh).
 * Provides connectivity over SSH tunnel and/or socks proxy tunnel.
 */
public class MongoShell2 extends BaseShell {
    /**
     * Passed to the tunnel factory on both the open and the close call.
     */
    private final Object lock = new Object();
    /**
     * Set only in startProcess when SSH tunnelling is enabled; it stays null otherwise, which
     * closeTunnels checks.
     */
    private SshTunnelFactory sshTunnel;
    /**
     * Local end of the tunnel; its port becomes the proxyPort URI option, with proxyHost set to
     * localhost.
     */
    private SshProxyTunnel proxyTunnel;
    /**
     * Matches a line that starts with three or more dots followed by whitespace, such as "... x",
     * the prefix of a continued input line.
     */
    private static final Pattern continuationPattern = Pattern.compile("^(\\.{3,}\\s).*");
    /**
     * No-op defaults let runRawCommand call both handlers without null checks until setIdleHandler
     * or setCompletionHandler replaces them.
     */
    private Consumer idleHandler = (c) -> {
    };
    private Consumer completionHandler = (c) -> {
    };

    public MongoShell2(Connection2 conn, String sessionId, Runnable onClose, IntelliShellHistory queryHistory,
                       Supplier queryRedirectSupplier) {
        super(conn, sessionId, onClose, queryHistory, queryRedirectSupplier);
    }

    @Override
    protected String getExecutableName() {
        return "mongosh";
    }

    @Override
    protected String getExtensionResourcePath() {
        return "mega_mongosh_utils.min.js";
    }

    @Override
    protected void closeTunnels() {
        // The SSH tunnel is closed before the base class closes its own tunnels.
        if ( sshTunnel != null ) {
            sshTunnel.closeTunnel(lock);
        }
        super.closeTunnels();
    }

    @Override
    protected void loadExtensions() {
        // Sets the inspect depth and the array and string length limits to Infinity, so results
        // printed by the shell are not cut short.
        executeScript("(function(){\n" +
                "  util.inspect.defaultOptions.depth = Infinity;\n" +
                "  util.inspect.defaultOptions.maxArrayLength = Infinity;\n" +
                "  util.inspect.defaultOptions.maxStringLength = Infinity;\n" +
                "  config.set('inspectDepth', Infinity);\n" +
                "})()\n");
        // Telemetry is turned off in a separate script run after the inspect settings.
        executeScript("(function(){\n" +
                "  config.set('enableTelemetry', false);\n" +
                "})()\n");
    }

    /**
     * Connects the shell to the database and authenticates it.
     */
    @Override
    protected void startProcess(Connection2 conn, String db, List addresses, ShellOutputBuilder outputBuilder,
                                ConnectionLogger connectionLogger) throws SshException {
        // The same action string is passed to startAction and finishAction so the logger can match
        // the two calls.
        final String connectingAction = "Connecting shell to \"" + conn.getName() + "\"";
        connectionLogger.startAction(connectingAction);
        final Connection3 params = conn.getSettings();
        // Any earlier tunnel is closed before a new one is opened, and proxyTunnel must be set
        // here before buildConnectionParams reads its local port.
        if ( params.isSshTunnelEnabled() ) {
            closeTunnels();
            sshTunnel = SshTunnelFactory.forConnection(params);
            proxyTunnel = sshTunnel.openTunnel(lock);
        }

        final String parsedDbName;
        // A null, empty or whitespace-only database name falls back to "test".
        if ( Strings.nullToEmpty(db).trim().isEmpty() ) {
            parsedDbName = "test";
        }
        else {
            parsedDbName = db;
        }
        // The replicaSet option is only allowed when more than one address is given.
        final List connectionParams = buildConnectionParams(params, addresses.size() > 1);
        StringBuilder connectionUri = new StringBuilder();
        connectionUri.append("db = new Mongo(\"mongodb://");
        connectionUri.append((String) addresses.stream()
                .map((a) -> HostAddressFormatter.formatHost((ServerAddress) a)).collect(Collectors.joining(",")));
        connectionUri.append(buildUriOptions(connectionParams));
        connectionUri.append("\").getDB(\"");
        connectionUri.append(MongoSerializer.escape(parsedDbName));
        connectionUri.append("\")");
        // Status fetching is requested so the result carries the shell status appended below.
        final ShellOutput consoleHelloResult = runCommand(new ShellCommand(connectionUri.toString(), true));

        String consoleHello = consoleHelloResult.getText();
        // Success is judged only by the output ending with the database name and a newline; for
        // "sales", output ending in "sales\n" counts as connected, and any trailing error text
        // does not.
        boolean connected = consoleHello.endsWith(parsedDbName + "\n");
        if ( connected ) {
            outputBuilder.append3(consoleHello, consoleHelloResult.getShellStatus());
        }
        else {
            //error message from out
            outputBuilder.appendResult(consoleHelloResult);
        }
        // Logs the connect outcome before any further commands run.
        connectionLogger.finishAction(connectingAction, connected, false);
        if ( connected ) {
            // Read preference is only set for multi-address connections, and only when the pool
            // yields a mode.
            if ( addresses.size() > 1 ) {
                ConnectionPool.getReadPreferenceMode(params).ifPresent((readPref) -> {

                    StringBuilder readPref2 = new StringBuilder();
                    readPref2.append("db.getMongo().setReadPref(\"");
                    readPref2.append(readPref.toUriString());
                    readPref2.append("\"");
                    // Tag sets follow for every mode but PRIMARY, giving setReadPref("<mode>",
                    // <tag sets>), while primary gives just setReadPref("<mode>").
                    if ( ReadPreferenceMode.PRIMARY != readPref ) {
                        readPref2.append(", ");
                        readPref2.append(params.getReadPrefTagSets());
                    }
                    readPref2.append(")");
                    outputBuilder.appendResult(runCommand(new ShellCommand(readPref2.toString(), false)));
                });
            }
            // The null check must come first because hasWriteConcern dereferences the write
            // concern without checking it.
            if ( (params.getWriteConcern() != null) && hasWriteConcern(params) ) {
                writeWriteConcern(outputBuilder, params);
            }
            if ( params.isAuthEnabled() ) {
                final String d = "Authenticating shell";
                connectionLogger.startAction(d);
                // connected is always true in this branch, so the choice rests on an auth database
                // being configured and differing from the target database.
                boolean shouldUseConnectionDb = connected && params.getAuthDatabase() != null &&
                        !params.getAuthDatabase().equals(parsedDbName);

                if ( shouldUseConnectionDb ) {
                    // Switches to the auth database before authenticating; after success the shell
                    // switches back to parsedDbName.
                    useDatabase(params.getAuthDatabase(), false);
                    ShellOutput authOutput = null;
                    // OIDC goes through AuthRunner; every other mechanism runs the script from
                    // authCommand.
                    if ( params.getAuthMechanism() == AuthMechanism.OIDC ) {
                        authOutput = new AuthRunner(this).authenticate(params);
                    }
                    else {
                        authOutput = executeScript(MongoCommandBuilder.authCommand(params));
                    }
                    // checkAuthResult returns false for null output, so a missing result counts as
                    // a failure.
                    final boolean authenticated = checkAuthResult(authOutput);

                    connectionLogger.finishAction(d, authenticated, false);
                    if ( authenticated ) {
                        // Uses the inherited status field, not the status of the auth output.
                        outputBuilder.appendResult(new ShellOutput("authenticated\n", status));
                        useDatabase(parsedDbName, false);
                        runInitialization(outputBuilder, connectionLogger);
                    }
                    else {
                        // The failure message is built from the trimmed auth output, with null
                        // text treated as empty.
                        String authFailed =
                                MongoCommandBuilder.authFailureMessage(params,
                                        Strings.nullToEmpty(authOutput.getText()).strip());
                        outputBuilder.appendResult(new ShellOutput(authFailed, status));
                        // Initialization still runs on failure, and the exit command follows it.
                        runInitialization(outputBuilder, connectionLogger);
                        executeScript("exit");
                    }
                }
                else {
                    // In this branch every mechanism, OIDC included, authenticates through the
                    // authCommand script on the current database.
                    ShellOutput consoleAuthResult = executeScript(MongoCommandBuilder.authCommand(params));
                    boolean consoleAuthenticated = checkAuthResult(consoleAuthResult);

                    connectionLogger.finishAction(d, consoleAuthenticated, false);
                    ShellStatus lastStatus = consoleAuthResult.getShellStatus();
                    if ( consoleAuthenticated ) {
                        outputBuilder.appendResult(new ShellOutput("authenticated\n", lastStatus));
                        runInitialization(outputBuilder, connectionLogger);
                    }
                    else {
                        outputBuilder.appendResult(
                                new ShellOutput("authentication failed, please review connection settings.\n",
                                        lastStatus));
                        runInitialization(outputBuilder, connectionLogger);
                        executeScript("exit");
                    }
                }
            }
            else {
                runInitialization(outputBuilder, connectionLogger);
            }
        }
        else {
            // When the connection check fails, initialization runs first and then the shell is
            // told to exit.
            runInitialization(outputBuilder, connectionLogger);
            executeScript("exit");
        }
    }

    /**
     * Builds a setWriteConcern call from the parts that are set. For example, w=2, wtimeout 500 ms
     * and j=true give db.getMongo().setWriteConcern({w:2,wtimeout:500,j:true}), and a String w
     * such as "majority" is quoted. When j is null a trailing comma remains, as in {w:2,}, which
     * JavaScript object literals accept.
     */
    private void writeWriteConcern(ShellOutputBuilder outputBuilder, final Connection3 params) {
        StringBuilder writeConcernCmd = new StringBuilder();
        writeConcernCmd.append("db.getMongo().setWriteConcern({");
        if ( params.getWriteConcern().getWObject() != null ) {
            writeConcernCmd.append("w:");
            boolean quoteW = params.getWriteConcern().getWObject() instanceof String;
            writeConcernCmd.append(quoteW ? "\"" : "");
            writeConcernCmd.append(params.getWriteConcern().getWObject());
            writeConcernCmd.append(quoteW ? "\"" : "");
            writeConcernCmd.append(",");
        }
        if ( params.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null ) {
            writeConcernCmd.append("wtimeout:");
            writeConcernCmd.append(params.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
            writeConcernCmd.append(",");
        }
        if ( params.getWriteConcern().getJournal() != null ) {
            writeConcernCmd.append("j:");
            writeConcernCmd.append(params.getWriteConcern().getJournal());
        }
        writeConcernCmd.append("})");
        final ShellOutput setWriteConcernResult = runCommand(new ShellCommand(writeConcernCmd.toString(), false));

        outputBuilder.appendResult(setWriteConcernResult);
    }

    /**
     * True when any of w, wtimeout or j is set; callers must ensure the write concern itself is
     * not null.
     */
    private static boolean hasWriteConcern(final Connection3 params) {
        return (params.getWriteConcern().getWObject() != null) ||
                (params.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) ||
                (params.getWriteConcern().getJournal() != null);
    }

    /**
     * @return a string for the mongo connection URI option string: "/?option1=value1&..."
     */
    private String buildUriOptions(List options) {
        // The first option gets a "/?" prefix and each later one gets "&". Values are URL-encoded
        // as UTF-8 but names are not, so [tls=true, appName=my app] gives
        // "/?tls=true&appName=my+app". An empty list gives "", leaving the URI with no path.
        final StringBuilder result = new StringBuilder();
        for ( UriOption o : ((List<UriOption>) options) ) {
            if ( result.isEmpty() ) {
                result.append("/?");
            }
            else {
                result.append('&');
            }
            result.append(o.getName());
            result.append('=');
            result.append(URLEncoder.encode(o.getValue(), StandardCharsets.UTF_8));
        }
        return result.toString();
    }

    /**
     * Builds list of connection parameters for mongo uri.
     */
    private List buildConnectionParams(Connection3 params, boolean replicaSetCapable) {
        // An SSH tunnel takes precedence over a SOCKS proxy; the shell then connects through
        // localhost at the tunnel's local port.
        List connectionOptions = new LinkedList();
        if ( params.isSshTunnelEnabled() ) {
            connectionOptions.add(new UriOption("proxyHost", "localhost"));
            connectionOptions.add(new UriOption("proxyPort", "" + proxyTunnel.getLocalPort()));
        }
        else if ( (params.getProxyProtocol() == ProxyProtocol.SOCKS) &&
                !params.getProxyHost().isEmpty() &&
                (params.getProxyPort() != 0) ) {
            // Reached only for the SOCKS protocol with a non-empty host and a non-zero port.
            connectionOptions.add(new UriOption("proxyHost", params.getProxyHost()));
            connectionOptions.add(new UriOption("proxyPort", "" + params.getProxyPort()));
        }

        // Added only when a replica set name is configured and the caller passed
        // replicaSetCapable.
        if ( !Strings.isNullOrEmpty(params.getReplicaSet()) && replicaSetCapable ) {
            connectionOptions.add(new UriOption("replicaSet", params.getReplicaSet()));
        }

        if ( params.isTlsEnabled() ) {
            connectionOptions.add(new UriOption("tls", "true"));
            // A CA file source maps to tlsCAFile, an OS source to the path of the extracted
            // certificate, and any other source to tlsAllowInvalidCertificates=true.
            switch ( params.getTlsCaSource() ) {
                case FROM_FILE:
                    connectionOptions.add(new UriOption("tlsCAFile", params.getTlsCaFile()));
                    break;
                case FROM_OS:
                    try {
                        String certPath = params.extractOsCertificate();
                        Logger.debug("Using certificate extracted from OS store: {0}", certPath);
                        connectionOptions.add(new UriOption("tlsCAFile", certPath));
                    }
                    catch (IOException e) {
                        Logger.error(e, "Failed to extract certificate into temporary file");
                    }
                    break;
                default:
                    connectionOptions.add(new UriOption("tlsAllowInvalidCertificates", "true"));
                    break;
            }

            if ( params.isTlsAllowInvalidHostnames() ) {
                connectionOptions.add(new UriOption("tlsAllowInvalidHostnames", "true"));
            }

            String keyFile = params.getTlsCertificateKeyFile();
            if ( !Strings.isNullOrEmpty(keyFile) ) {
                connectionOptions.add(new UriOption("tlsCertificateKeyFile", (String) keyFile));
                // The password option is added only when a key file is also given.
                if ( params.hasTlsCertificateKeyFilePassword() ) {
                    connectionOptions.add(new UriOption("tlsCertificateKeyFilePassword",
                            new String(params.getClientKeyPassword())));
                }
            }
        }
        // Load balancing is checked twice, from the cluster connection mode here and from
        // isLoadBalanced below, and each check adds loadBalanced=true.
        if ( ClusterConnectionMode.LOAD_BALANCED.equals(params.getClusterConnectionMode()) ) {
            connectionOptions.add(new UriOption("loadBalanced", "true"));
        }
        // retryWrites is written only when disabled, so when enabled the option is left out of the
        // URI.
        if ( !params.isRetryWrites() ) {
            connectionOptions.add(new UriOption("retryWrites", "false"));
        }
        if ( params.isLoadBalanced() ) {
            connectionOptions.add(new UriOption("loadBalanced", "true"));
        }
        // getAppName must return non-null here.
        if ( !params.getAppName().isEmpty() ) {
            connectionOptions.add(new UriOption("appName", params.getAppName()));
        }
        return connectionOptions;
    }

    /**
     * Parse JSON output from authentication command
     */
    private boolean checkAuthResult(ShellOutput authOutput) {
        // Extracts the JSON part of the output and parses it. The result is true only when "ok"
        // holds a Number whose intValue is 1: {ok: 1} and {ok: 1.0} pass, while {ok: 0}, a string
        // "1", a missing field or unparseable text fail.
        if ( authOutput == null ) {
            return false;
        }
        final String jsonAuthOutput = extractJson(authOutput.getText());
        final DocumentField jsonResult = parseResult(jsonAuthOutput);
        return jsonResult != null && jsonResult.getField("ok") != null &&
                (jsonResult.getField("ok").getValue() instanceof Number) &&
                ((Number) jsonResult.getField("ok").getValue()).intValue() == 1;
    }

    @Override
    protected String getRedirectPreamble() {
        // Returned to the base class as the script line that prefixes redirected queries.
        return "__t3_setRedirectFindQuery();\n";
    }

    /**
     * Replaces completion handler.
     */
    public void setCompletionHandler(Consumer completionHandler) {
        // Called with null each time runRawCommand finishes reading a command.
        this.completionHandler = completionHandler;
    }

    /**
     * Replaces idle handler.
     */
    public void setIdleHandler(Consumer idleHandler) {
        // Called with null on each poll that finds no line ready.
        this.idleHandler = idleHandler;
    }

    /**
     * Executes user entered command and reads produced output until REPL boundary is detected.
     *
     * @param boundary     string to use as a marker for end of output (must be echoed back)
     * @param lineConsumer optional consumer to receive each line as it is received
     * @param cancelCheck  checks whether the command has been cancelled
     * @return output collected until the boundary was reached or the command was cancelled
     */
    @Override
    protected ShellOutput runRawCommand(String boundary, Consumer lineConsumer, BooleanSupplier cancelCheck) {
        // Polls instead of blocking: ready() is checked before readLine, and when no line is ready
        // the idle handler runs and the loop pauses 10 ms. The loop breaks when the line ends with
        // "> " plus the boundary, when cancelCheck returns true, or when running turns false. The
        // elapsed time since t0 goes into the result.
        StringBuilder output = new StringBuilder();
        long t0 = System.currentTimeMillis();

        while ( running ) {
            try {
                String line = null;

                if ( shellOutput.ready() ) {
                    line = shellOutput.readLine();
                }
                // When cancelled, this block is skipped and control falls through to the break,
                // dropping any line just read.
                if ( (cancelCheck == null) || !cancelCheck.getAsBoolean() ) {
                    if ( line == null ) {
                        // lets the caller act between polls for a new line
                        idleHandler.accept(null);
                        pause(10);
                        continue;
                    }
                    // With boundary "B1", the line "test> B1" ends the loop, and that echoed line
                    // is not added to the output.
                    if ( !line.endsWith("> " + boundary) ) {
                        // A line starting with the session id that is not the expected boundary
                        // throws; IllegalStateException is not caught by the IOException handler,
                        // so it leaves the method.
                        if ( line.startsWith(sessionId) ) {
                            // in case we have bad input or something else unexpected in mongosh output
                            throw new IllegalStateException(
                                    "Unexpected boundary: '" + line + "', expected '" + boundary + "'");
                        }
                        // readLine drops the line break, so one is added back after the prompt and
                        // continuation prefixes are removed.
                        line = stripPrompt(line);
                        line = stripContinuation(line);
                        line += "\n";
                        output.append(line);
                        if ( lineConsumer != null ) {
                            lineConsumer.accept(line);
                        }
                        continue; // if don't match exit condition
                    }
                }

            }
            catch (IOException e) {
                // A read error pauses 100 ms, is logged and the loop retries while running stays
                // true.
                pause(100);
                Logger.warn(e, "Encountered exception reading shell output.");
                continue;
            }
            break;

        }

        // Null tells the line consumer that output has ended; AuthCallbacks' lineCollector, for
        // one, ignores null.
        if ( lineConsumer != null ) {
            lineConsumer.accept(null);
        }
        completionHandler.accept(null);

        return new ShellOutput(output.toString(),
                Duration.ofMillis(System.currentTimeMillis() - t0), status);
    }

    /**
     * The line is returned unchanged when promptPrefixLength gives -1.
     */
    private String stripPrompt(String line) {
        int promptLen = promptPrefixLength(line);
        if ( promptLen > 0 ) {
            line = line.substring(promptLen);
        }
        return line;
    }

    /**
     * Takes the text before the first "> " as the prompt. Without a replica set, a prompt with no
     * invalid identifier characters is accepted, so "test> x" gives 4 + 2 = 6. With replica set
     * "rs0", only forms like "rs0 [primary] test" (three words, length 18 + 2 = 20) or "rs0
     * [direct: secondary] test" (four words) are accepted. Anything else gives -1.
     */
    private int promptPrefixLength(String line) {
        if ( !line.contains("> ") ) {
            return -1;
        }
        String promptPrefix = line.substring(0, line.indexOf("> "));
        if ( StringUtils.isBlank(connection.getSettings().getReplicaSet()) ) {
            if ( Identifiers.findInvalidCharacters(promptPrefix).isEmpty() ) {
                return promptPrefix.length() + 2;
            }
        }
        else {
            String replicaSet = connection.getSettings().getReplicaSet();
            String[] promptPrefixWords = promptPrefix.split(" ");
            boolean replicaSetPrompt = promptPrefixWords.length > 0 && replicaSet.equals(promptPrefixWords[0]) &&
                    Identifiers.findInvalidCharacters(promptPrefixWords[promptPrefixWords.length - 1]).isEmpty();
            if ( replicaSetPrompt && (promptPrefixWords.length == 3) &&
                    "[primary]".equals(promptPrefixWords[1]) ) {
                return promptPrefix.length() + 2;
            }
            if ( replicaSetPrompt && (promptPrefixWords.length == 4) && "[direct:".equals(promptPrefixWords[1]) &&
                    ("primary]".equals(promptPrefixWords[2]) || "secondary]".equals(promptPrefixWords[2])) ) {
                return promptPrefix.length() + 2;
            }
        }
        return -1;
    }

    /**
     * Removes each leading dot group in turn, so "... ... x" becomes "... x" and then "x". For
     * exactly "... ", the length check keeps the space, so substring(3) returns " ", which no
     * longer matches and ends the loop.
     */
    private String stripContinuation(String possibleContinuation) {
        while ( continuationPattern.matcher(possibleContinuation).matches() ) {
            int contSize = possibleContinuation.indexOf(" ");
            if ( possibleContinuation.length() > contSize + 1 ) {
                contSize += 1;
            }
            possibleContinuation = possibleContinuation.substring(contSize);
        }
        return possibleContinuation;
    }
}
