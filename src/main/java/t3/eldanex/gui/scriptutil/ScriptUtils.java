/*
 * Static helpers for script units: choosing where a unit's output goes, editing path strings and
 * building a readable report of a script's parse errors. The methods share no state.
 */
package t3.eldanex.gui.scriptutil;

import com.google.api.client.util.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.BinaryTypeNames;
import t3.utils.Identifiers;
import t3.utils.Platform;
import dbtool.utils.export.DataSource2;
import dbtool.utils.export.FileDataSource;
import t3.utils.editor.diagnostics.ParseIssue;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.transfer.TextSanitizer;

public class ScriptUtils {
    public static String resolveOutputPath(String outputFolderPath, ScriptUnit unit, String migrationPath, String appId) {
        String baseFilePath = null;
        // A unit with no target, or whose container is not a FileDataSource, gets a generated
        // path; a FileDataSource container is used through its toString.
        if (unit.getTarget() == null) {
            baseFilePath = buildOutputPath(outputFolderPath, unit, migrationPath, appId);
        } else {
            DataSource2 sourceDataSource = unit.getTarget().getContainer();
            if (sourceDataSource instanceof FileDataSource) {
                baseFilePath = sourceDataSource.toString();
            } else {
                baseFilePath = buildOutputPath(outputFolderPath, unit, migrationPath, appId);
            }
        }
        return baseFilePath;
    }

    public static String buildOutputPath(String outputFolderPath, ScriptUnit unit, String migrationPath, String appId) {
        // The expanded export name of the source path becomes a directory holding a file named
        // output followed directly by the unit's extension, resolved under outputFolderPath; name
        // a/b with extension .txt gives outputFolderPath/a/b/output.txt.
        String output = FilenameUtils.concat(TextSanitizer.expandExportName(unit.getSource().resolvePath(migrationPath), appId), "output");
        return new File(outputFolderPath, (output + unit.getFileExtension())).getPath();
    }

    public static String replaceLastOccurrence(String originalString, String searchString, String replacementString) {
        // If searchString is absent, lastIndex is -1 and substring throws
        // StringIndexOutOfBoundsException, so callers must pass a string that contains it.
        int lastIndex = originalString.lastIndexOf(searchString);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(originalString.substring(0, lastIndex));
        stringBuilder.append(replacementString);
        stringBuilder.append(originalString.substring(lastIndex + searchString.length()));
        return stringBuilder.toString();
    }

    public static List<String> splitPathSegments(String path, String appId) {
        // The separator is quoted because on Windows it is a backslash, which split would
        // otherwise read as a regex escape.
        String[] pathElements = path.split(Pattern.quote(File.separator));
        List<String> pathSegments = new ArrayList<>();
        // On Windows the first element, such as C: in C:\x, is kept unchanged and skipped below,
        // while each later segment is normalized and has dots and spaces replaced.
        if (Platform.isWindows() && pathElements.length > 0) {
            pathSegments.add(pathElements[0]);
        }
        pathSegments.addAll(Arrays.stream(pathElements)
                .skip(Platform.isWindows() ? 1 : 0)
                .map(s -> Identifiers.normalize(s, appId))
                .map(s -> {
                    if (Platform.isWindows()) {
                        return BinaryTypeNames.replaceChars(s, appId,
                                Arrays.asList('.', ' '));
                    }
                    return s;
                })
                .collect(Collectors.toList()));
        return pathSegments;
    }

    public static String describeScriptErrors(String ashScript) {
        String errorMessage = "";
        ParsedScript parsedScript = ParsedScript.parse(ashScript, false);
        List<ParseIssue> errors = parsedScript.getErrors();
        // Produces the same text as ScriptRunner.buildErrorMessage: one-based lines, raw columns,
        // at most ten entries plus an ellipsis. An error-free script yields the empty string.
        if (CollectionUtils.isNotEmpty(errors)) {
            List<String> errorMessages = errors.stream()
                    .map(error -> "Error at line " + (error.getLine() + 1) + ", position " + error.getColumn() + ": " + error.getMessage())
                    .collect(Collectors.toList());
            if (errorMessages.size() > 10) {
                List<String> subList = new ArrayList<>(errorMessages.subList(0, 10));
                subList.add("...");
                errorMessages.clear();
                errorMessages.addAll(subList);
            }
            errorMessage = "The script cannot be run as it contains the following "
                    + BinaryTypeNames.pluralForm("error", errorMessages.size())
                    + ":\n\n" + Joiner.on('\n').join(errorMessages);
        }
        return errorMessage;
    }
}
