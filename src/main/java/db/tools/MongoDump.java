/*
 * Wraps the mongodump executable. The constructor rejects versions below 3.0.0. Process building
 * puts connection and credential options ahead of the caller's options. parseOutputLine turns each
 * line of the tool's combined output into one StageNode callback. It tests the line against
 * DumpLogPatterns in a fixed order, the first match decides the callback, and lines matching
 * nothing go to onUnparsedOutput.
 */
package db.tools;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.CommandOption;
import t3.utils.Platform;
import app.utils.connman.Connection3;
import t3.utils.connman.versions.MongoVersion;
import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocationException;

public class MongoDump extends BaseToolCommand {
    /**
     * Static, so it is already set when the superclass constructor calls isVersionSupported during
     * construction.
     */
    private static final MongoVersion minimumVersion = MongoVersion.of(3, 0, 0);

    @Override
    protected boolean isVersionSupported() throws MongoToolException {
        // Compares the parsed or detected version against 3.0.0, so an executable reporting 2.6.12
        // yields false and construction fails.
        return this.getVersion().isAtLeast(minimumVersion);
    }

    /**
     * Create a new MongoDump with given path. If the executable is not valid a {@link MongoToolException} will be thrown.
     *
     * @param pathAsString  Path to the executable
     * @param versionString Optionally the user has added the version (<i>major.minor.patch</i>) manually
     * @return The new MongoDump my given executable path
     * @throws MongoToolException if <code>path</code> is not executable or is not a valid executable
     */
    public static MongoDump create(final String pathAsString, String versionString) throws MongoToolException {
        return new MongoDump(pathAsString, versionString);
    }

    /**
     * The resolver picks which tool location the connection yields. A null or AUTO version string
     * makes the superclass run the executable with the version option to detect it.
     */
    public static MongoDump fromConnection(Connection3 conn, ToolResolver format) throws ToolLocationException {
        ToolLocation toolLocation = conn.getToolLocation(format);
        return create(toolLocation.resolveExecutable(), toolLocation.getVersionString());
    }

    protected MongoDump(String pathAsString, String versionString) throws MongoToolException {
        super(pathAsString, versionString);

        // An unsupported version ends construction with an exception naming the version.
        if (!isVersionSupported()) {
            MongoVersion version = getVersion();
            throw new MongoToolException("mongodump executable version is not supported: " + version.asString());
        }

        // Stored in the shared property map inherited from MongoToolExecutable, so callers can
        // read it back through getProperty.
        setProperty("isLocalExcludedFromFullExport", Boolean.TRUE);
    }

    @Override
    protected ProcessBuilder createProcessBuilder(List<CommandOption> arguments) {
        List<String> programCall = new ArrayList<>();

        // On ARM macOS the call is prefixed with "arch -x86_64", so the executable runs as an
        // x86_64 binary. buildProcessBuilder appends the executable path and the formatted
        // arguments after this prefix.
        if (Platform.isArmMacOs()) {
            programCall.add("arch");
            programCall.add("-x86_64");
        }

        return super.buildProcessBuilder(programCall, arguments);
    }

    @Override
    protected List<CommandOption> getBaseArguments(Connection3 conn) {
        List<CommandOption> arguments = new ArrayList<>();

        // Connection options come before credential options; startProcess then appends the
        // caller's options after this list.
        arguments.addAll(CommandArgs.getConnectionArguments(this, conn));
        arguments.addAll(CommandArgs.getCredentialArguments(this, conn));

        return arguments;
    }

    @Override
    protected List<String> formatArguments(List<CommandOption> options) {
        // Keeps option order one to one; on Windows buildProcessBuilder afterwards escapes and
        // quotes each resulting string.
        return options.stream().map(CommandArgs::toProcessArgument).collect(Collectors.toList());
    }

    /**
     * Parses a line of the MongoDump output. This method contains the rules for
     * MongoDump 3.0+
     *
     * @param line        the read line
     */
    public static void parseOutputLine(String line, StageNode stageNode) {

        Logger.debug("Parsing line = |{0}|", line);

        // Null and empty lines produce no callback at all, not even onUnparsedOutput.
        if (Strings.isNullOrEmpty(line)) {
            return;
        }

        // This warning is dropped silently, so it never reaches onUnparsedOutput.
        if (line.trim().endsWith("WARNING: ignoring unsupported URI parameter 'replicaset'")) {
            return;
        }

        final Matcher progressMatcher = DumpLogPatterns.PROGRESS_PATTERN.matcher(line);
        // If a count does not parse as a long, the warning is logged and the line falls through to
        // the later patterns instead of returning.
        if (progressMatcher.find()) {
            try {
                stageNode.onProgress(progressMatcher.group("db"),
                        progressMatcher.group("collection"),
                        Long.parseLong(progressMatcher.group("done")),
                        Long.parseLong(progressMatcher.group("total")));
                return;
            } catch (NumberFormatException e) {
                Logger.warn(e);
            }
        }

        // Failure lines are checked before the help-text check, so the tool's own error text is
        // reported when present.
        final Matcher errorMatcher = DumpLogPatterns.failedLinePattern.matcher(line);
        if (errorMatcher.find()) {
            stageNode.onError(errorMatcher.group("error"));
            return;
        }

        // A line matching the help pattern is reported as a generic error, because the tool then
        // printed usage rather than dumping.
        if (DumpLogPatterns.helpLinePattern.matcher(line).find()) {
            stageNode.onError("Unexpected error");
            return;
        }

        // Reports the database whose users and roles are being dumped.
        final Matcher databaseMatcher = DumpLogPatterns.DUMPING_USERS_ROLES_PATTERN.matcher(line);
        if (databaseMatcher.find()) {
            stageNode.onRolesFound(databaseMatcher.group("db"));
            return;
        }


        // A document count that fails to parse falls through to the repair-cursor check and the
        // later patterns.
        final Matcher finishMatcher = DumpLogPatterns.DONE_DUMPING_PATTERN.matcher(line);
        if (finishMatcher.find()) {
            try {
                stageNode.onDocumentCount(finishMatcher.group("db"),
                        finishMatcher.group("collection"),
                        finishMatcher.group("message"),
                        Long.parseLong(finishMatcher.group("numOfDocs")));
                return;
            } catch (NumberFormatException e) {
                Logger.warn(e);
            }
        }

        // Passes the document count found for a repair cursor; as above, a bad number is logged
        // and matching continues.
        final Matcher restoredMatcher = DumpLogPatterns.REPAIR_CURSOR_FOUND_PATTERN.matcher(line);
        if (restoredMatcher.find()) {
            try {
                stageNode.onRepairCursor(restoredMatcher.group("db"),
                        restoredMatcher.group("collection"),
                        Long.parseLong(restoredMatcher.group("numOfDocs")));
                return;
            } catch (NumberFormatException e) {
                Logger.warn(e);
            }
        }

        // The first of these three patterns that matches wins; the metadata pattern goes first,
        // since the archive pattern would take "coll metadata" for a collection name. The "path" group may not take part
        // in a match, so it is passed as Optional.
        for (final Pattern patternToMatch : Arrays.asList(DumpLogPatterns.WRITING_METADATA_PATTERN, DumpLogPatterns.WRITING_ARCHIVE_PATTERN, DumpLogPatterns.WRITING_REPAIR_PATTERN)) {
            final Matcher matcher = patternToMatch.matcher(line);
            if (matcher.find()) {
                stageNode.onMessage(matcher.group("db"),
                        matcher.group("collection"),
                        matcher.group("message"),
                        Optional.ofNullable(matcher.group("path")));
                return;
            }
        }

        // Checked only after the message patterns, so a line matching both is reported as a
        // message rather than skipped.
        if (DumpLogPatterns.EMPTY_LINE_PATTERN.matcher(line).find()) {
            return;
        }

        // Reports the done count for a repair.
        final Matcher doneMatcher = DumpLogPatterns.DONE_COUNT_PATTERN.matcher(line);
        if (doneMatcher.find()) {
            stageNode.onRepairDone(doneMatcher.group("db"), doneMatcher.group("collection"), Long.parseLong(doneMatcher.group("done")));
            return;
        }

        // Any line that no earlier pattern claimed ends here unchanged.
        stageNode.onUnparsedOutput(line);
    }


}
