package db.tools;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.CommandOption;
import t3.utils.Platform;
import t3.utils.ToolExecutable;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import t3.utils.connman.toolinfo.ToolInstance;
import t3.utils.connman.versions.MongoVersion;
import t3.utils.executable.ToolLocator;
import t3.utils.executable.ToolVersion;

/**
 * Base for wrappers around a MongoDB command-line tool. Construction checks the path, loads the
 * options the tool prints in its help text and settles its version, so a built instance always has
 * a non-empty option set and a non-null version.
 */
public abstract class MongoToolExecutable implements ToolExecutable {

    /**
     * Option names are taken from help lines in two forms: "--name" ending in '=', whitespace, ','
     * or end of line, and "/name" of at least two word characters ending in ':', whitespace, ','
     * or end of line. The first pattern that matches a line wins.
     */
    private static final List<Pattern> optionPatterns = Arrays.asList(Pattern.compile("(^|\\s)--(?<option>\\w+)(=|\\s|,|$)"),
            Pattern.compile("(^|\\s)/(?<option>\\w{2,})(:|\\s|,|$)"));

    private final String versionString;
    protected final Map<String, Object> values;
    /**
     * the supported options for this mongo executable
     */
    private final Set<String> supportedOptions;
    private final Path executablePath;

    private final MongoVersion version;

    /**
     * Create a new MongoExecutable
     *
     * @param pathAsString   Path-representation to the executable
     * @param versionString  Optionally the user has added the version (<i>major.minor.patch</i>) manually
     * @throws MongoToolException Thrown if any error occurred (Like executable is not valid)
     */
    protected MongoToolExecutable(String pathAsString, String versionString) throws MongoToolException {
        try {
            this.executablePath = Paths.get(pathAsString);
        } catch (InvalidPathException ex) {
            throw new MongoToolException(pathAsString + " path is invalid: " + ex.getMessage(), ex);
        }

        if (!Files.exists(this.executablePath)) {
            throw new MongoToolException("File " + pathAsString + " could not be found");
        }

        if (Files.isDirectory(this.executablePath)) {
            throw new MongoToolException(pathAsString + " is a directory, not a file");
        }

        if (!Files.isExecutable(this.executablePath)) {
            throw new MongoToolException("File " + pathAsString + " is not executable");
        }

        this.versionString = versionString;
        this.values = new HashMap<>();

        // Help output is cached per path string in SupportedOptions, so "--help" runs at most
        // once per path. Two spellings of the same file are probed separately.
        SupportedOptions restoreJob = SupportedOptions.getInstance();
        if (!restoreJob.hasOptions(pathAsString)) {
            Set<String> supportedOptions = detectSupportedOptions(pathAsString);
            restoreJob.putOptions(pathAsString, supportedOptions);
        }

        // Copied into an immutable set, so callers of getSupportedOptions cannot change the cached
        // options.
        supportedOptions = ImmutableSet.<String>builder().addAll(restoreJob.getOptions(pathAsString)).build();

        // An empty result means the help text had no line matching the option patterns, which is
        // treated as "not this tool".
        if (supportedOptions.isEmpty()) {
            throw new MongoToolException("The executable '" + pathAsString + "' is invalid (does not support any options).");
        }

        // A null version string and the AUTO marker both mean the tool is run with the version
        // flag. Any other string must parse, or construction fails.
        if (versionString == null || ToolVersion.AUTO.getVersionString().equals(versionString)) {
          this.version = detectVersion();
          Logger.debug("Read version {0}", this.version);
        } else {
            this.version = parseVersion(versionString);

            if (this.version == null) {
                throw new MongoToolException("Failed to parse version string " + versionString);
            }
            Logger.debug("Parsed version string {0} as {1}", versionString, this.version);
        }

        // Subclasses narrow this check. It runs while the subclass constructor has not yet run, so
        // an override may only use state set up here, such as the version.
        if (!isVersionSupported()) {
            throw new MongoToolException(String.format("MongoToolVersion %s of %s is not supported", this.version.asString(), pathAsString));
        }

    }

    public String getVersionString() {
        return versionString;
    }

    /** This tool as the tools panel lists it: located, with the version it reported. */
    public ToolInstance build() {
        final String reported = getVersion().asString();
        return () -> reported;
    }

    /**
     * Tries the strict parse first and falls back to the lenient one only when the strict parse
     * returns null. The result is null when both fail.
     */
    protected MongoVersion parseVersion(String versionStr) {
        MongoVersion version = MongoVersion.parse(versionStr);

        if (version == null) {
          version = MongoVersion.parseLenient(versionStr);
        }

        return version;
    }

    @Override
    public boolean supportsOption(String optionName) {
        return supportedOptions.contains(optionName);
    }
    @Override
    public Set<String> getSupportedOptions() {
        return supportedOptions;
    }

    /**
     * See {@link #startProcess(Connection3, List)}
     *
     * @param conn    the parameters to create an authenticated connection to a parent mongo instance
     * @param options options to pass to the executables
     * @return the new ToolProcess
     * @throws IOException          if the executable could not be started
     */
    public final ToolProcess launch(Connection3 conn, CommandOption... options) throws IOException {
        // An empty varargs call is mapped to an empty list, so startProcess always gets a list.
        List<CommandOption> args = options.length > 0 ? Arrays.asList(options) : Collections.emptyList();
        return startProcess(conn, args);
    }

    /**
     * Creates a new RestoreCommand for this executable and the given connection.
     */
    public RestoreCommand createRunner(Connection3 conn) {
        return new RestoreCommand(this, conn);
    }

    @Override
    public Path getPath() {
        return executablePath;
    }

    /**
     * Returns the raw, parsed version of the mongoexecutable used.
     */
    public MongoVersion getVersion() {
        return version;
    }

    @Override
    public Object getProperty(String name) {
        return values.get(name);
    }

    @Override
    public Object setProperty(String name, Object value) {
        return values.put(name, value);
    }

    @Override
    public Set<String> getPropertyNames() {
        return values.keySet();
    }

    /**
     * Creates new option object if supported.
     *
     * @param name  naame of the option
     * @param value value of the option
     * @return new object
     */
    public CommandOption createOption(final String name, final String value) {
        final CommandOption option = new CommandOption(name, value);
        // The option is built before the check so that the exception can report it. Option names
        // include the leading dashes, as stored by parseOptions.
        if (!supportsOption(name)) {
            throw new UnsupportedOptionException(option, executablePath);
        }
        return option;
    }

    /**
     * Creates new option object if supported.
     *
     * @param flag  the flag
     * @param value the value
     * @return the created option
     */
    public CommandOption flagOption(final MongoToolOption flag, final String value) {
        return createOption(flag.getFlag(), value);
    }

    /**
     * Creates new option object if supported.
     *
     * @param flag the flag
     * @return the created option
     */
    public CommandOption flagOption(final MongoToolOption flag) {
        return flagOption(flag, null);
    }

    /**
     * Recreates the given option, thus checking if it is still supported.
     */
    CommandOption revalidateOption(final CommandOption option) {
        return createOption(option.getName(), option.getValue());
    }

    /**
     * Start mongo process with underlying options.
     *
     * @param conn    the connection
     * @param options the options
     * @return the new process
     */
    ToolProcess startProcess(final Connection3 conn, final List<CommandOption> options) throws MongoToolException {

        // Base arguments come first and the caller's options after them, so the connection
        // arguments always lead the command line.
        List<CommandOption> args = new ArrayList<>(this.getBaseArguments(conn));
        args.addAll(options);

        final ProcessBuilder builder = createProcessBuilder(args);
        String awsSessionToken = conn.getAwsSessionToken();
        // The session token is passed through the environment, and only for MONGODB_AWS with a
        // non-empty token.
        if (AuthMechanism.MONGODB_AWS.equals(conn.getAuthMechanism()) && !Strings.isNullOrEmpty(awsSessionToken)) {
            builder.environment().put("AWS_SESSION_TOKEN", awsSessionToken);
        }

        return new ToolProcess(this, builder);
    }

    protected boolean isVersionSupported() throws MongoToolException { return true; }

    protected ProcessBuilder createProcessBuilder(List<CommandOption> arguments) {
        return buildProcessBuilder(new ArrayList<>(), arguments);
    }

    /**
     * Creates a process builder from given arguments. Given
     * argument formatted and executable programm headed.
     *
     * @param arguments the arguments
     * @return the process builder
     */
    protected final ProcessBuilder buildProcessBuilder(List<String> programCall, List<CommandOption> arguments) {

        programCall.add(executablePath.toString());

        List<String> formatted = formatArguments(arguments);
        // On Windows each argument is wrapped in double quotes, and every embedded quote gets a
        // backslash. The backslashes in front of it are doubled. For example, a\"b becomes
        // "a\\\"b".
        if (Platform.isWindows()) {
            formatted = formatted.stream().map(argument ->
                    argument.replaceAll("((\\\\)*)[\"]", "$1$1\\\\\"")
            ).map(argument ->
                    argument.replaceAll("(\\\\+)$", "$1$1")
            ).map(argument ->
                    '"' + argument + '"'
            ).collect(Collectors.toList());
        }
        programCall.addAll(formatted);

        final ProcessBuilder builder = new ProcessBuilder(ImmutableList.copyOf(programCall));
        // HOME comes from the user.home system property. AppPaths.fallbackHome is used only when
        // that property is absent.
        builder.environment().put("HOME", Paths.get(System.getProperty("user.home", AppPaths.fallbackHome)).toAbsolutePath().toString());

        applyLibraryPath(builder);

        // Stderr is merged into stdout, so output readers see both streams in order.
        builder.redirectErrorStream(true);

        return builder;
    }

    /**
     * Returns all arguments which needs to be passed always. For
     * example connection-arguments.
     * @return the mongoexecutable arguments to connect to the instance
     */
    protected abstract List<CommandOption> getBaseArguments(Connection3 conn);

    /**
     * Formats the given list of {@link CommandOption}s into a list of
     * Strings.
     * @param options the arguments
     * @return the given options as formatted strings
     */
    protected abstract List<String> formatArguments(List<CommandOption> options);

    /**
     * Detects the version of this mongo shell.
     *
     * @return the version (never <code>null</code>)
     */
    public MongoVersion detectVersion() {
        // Runs the tool with only the version flag and no base arguments. It returns the first
        // output line that parses as a version and stops the process at that point.
        try {
            final CommandOption option = new CommandOption(MongoToolOption.VERSION.getFlag(), null);

            final ProcessBuilder builder = createProcessBuilder(Collections.singletonList(option));
            final ToolProcess process = new ToolProcess(this, builder);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    MongoVersion result = parseVersion(line);
                    if (result != null) {
                        process.terminate();
                        return result;
                    }
                }
            }
        } catch (IOException ex) {
            Logger.error(ex, "Unable to find version");
        }
        // Reached when the output ends with no parsable line or reading fails. So despite its
        // "never null" doc, this method signals failure by throwing.
        throw new MongoToolException("could not detect software version of " + executablePath);
    }

    private static Set<String> detectSupportedOptions(final String invocation) throws MongoToolException {
        List<String> lines = readHelpOutput(invocation);

        // Empty help output is retried up to 5 more times, 100 ms apart. If the thread is
        // interrupted, the interrupt flag is restored and the retries continue.
        int attempts = 5;
        int counter = 1;
        while (lines.isEmpty() && counter <= attempts) {
            try {
                Logger.error("MongoDB Shell help command returned no output. Retrying (" + counter + "/" + attempts + ") ...");
                Thread.sleep(100);
                lines = readHelpOutput(invocation);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            counter++;
        }
        return parseOptions(lines);
    }

    /**
     * Reads the output from the help documentation of the given shell invocation command.
     *
     * @param invocation The shell invocation
     * @return The output lines of the help command
     */
    private static List<String> readHelpOutput(final String invocation) {
        final List<String> lines = new ArrayList<>();
        final boolean result;
        final int exit;
        try {
            // Runs the tool directly, without the ARM launcher prefix some subclasses add.
            final ProcessBuilder builder = new ProcessBuilder(invocation, "--help");
            builder.redirectErrorStream(true);
            applyLibraryPath(builder);
            final Process process = builder.start();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final long start = System.currentTimeMillis();
            // Lines arriving after 10 s are not collected. The check only runs when a line
            // arrives, so a silent process still blocks readLine.
            final long allowed = 10000;

            String line;
            while ((line = reader.readLine()) != null) {
                if (System.currentTimeMillis() - start < allowed) {
                    lines.add(line);
                } else {
                    break;
                }
            }

            result = process.waitFor(10000, TimeUnit.MILLISECONDS);
            // A process that has not finished after a further 10 s is reported as too slow. A
            // non-zero exit code throws, with the collected output as the message.
            exit = result ? process.exitValue() : 0;

            try {
                process.destroy();
            } catch (Exception e) {
                Logger.warn(e);
            }
        } catch (Exception ex) {
            Logger.warn(ex, "Encountered exception whilst attempting to determine supported options of shell executable '" + invocation + "'.");
            throw new MongoToolException(ex);
        }
        if (!result) {
            throw new MongoToolException("The executable '" + invocation + "' took too long to finish");
        }
        if (exit != 0) {
            throw new MongoToolException(StringUtils.join(lines, '\n'));
        }

        return lines;
    }

    private static void applyLibraryPath(ProcessBuilder builder) {
        // Sets DYLD_LIBRARY_PATH only when ToolLocator finds a Mac bundle.
        ToolLocator.findMacBundle().ifPresent(libraryPath -> {
            builder.environment().put("DYLD_LIBRARY_PATH", libraryPath);
        });
    }

    /**
     * Parses the text command documentation for supported options.
     *
     * @param lines The command text
     * @return The set of supported options from the text command documentation
     */
    public static Set<String> parseOptions(final List<String> lines) {
        // Each help line gives at most one option, stored with a "--" prefix. This holds even for
        // "/name" matches, so "/host:" becomes "--host".
        final Set<String> supported = new HashSet<>();
        for (String line : lines) {
            extractOption(line).ifPresent((optionValue) -> {
                supported.add("--" + optionValue);
            });
        }
        return supported;
    }

    /**
     * Extracts the option name from the given line if any.
     *
     * @param line The read line
     * @return The option if any is in the line
     */
    public static Optional<String> extractOption(final String line) {
        if (Strings.isNullOrEmpty(line)) {
            return Optional.empty();
        }

        return optionPatterns.stream().map(pattern ->
                pattern.matcher(line)
        ).filter(Matcher::find).map(matcher ->
                matcher.group("option")
        ).findFirst();
    }

    public boolean matchesVersion(int major, int minor, int patch) {
        return this.version.matches(major, minor, patch);
    }
}
