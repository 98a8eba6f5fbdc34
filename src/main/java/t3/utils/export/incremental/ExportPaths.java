/*
 * Static helpers that work out where an export unit writes its output and split a path into
 * cleaned segments. resolveTargetPath picks one of four results: the target's file, the separator
 * alone, an empty string, or a path built by buildFilePath. buildFilePath joins the separator with
 * a name derived from the source, and adds the unit's file extension only for file-based sources.
 * splitPathSegments splits on the platform separator and cleans each segment, keeping the first
 * segment unchanged on Windows.
 */
package t3.utils.export.incremental;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import t3.utils.BinaryTypeNames;
import t3.utils.Identifiers;
import t3.utils.Platform;
import dbtool.utils.export.DataSource2;
import dbtool.utils.export.FileDataSource;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.transfer.TextSanitizer;

public class ExportPaths {

    /**
     *  Create the file path, if applicable, from the input DataSource and the ExportUnit configuration.
     *  @return an empty string, the target's own path, the base directory or the built file path
     */
    public static String resolveTargetPath(final String fileSeparator, final ExportUnit unit, final String sourceKey, final String name) {
        // With no target configured, the path is always built from the source.
        if (unit.getTarget() == null) {
            return buildFilePath(fileSeparator, unit, sourceKey, name);
        } else if (! unit.getTarget().isCollection()) {
            final DataSource2 file = unit.getTarget().getContainerSelection();
            if (file instanceof FileDataSource) {
                return file.toString();
            } else {
                if (unit.isSourceFileBased()) {
                    return buildFilePath(fileSeparator, unit, sourceKey, name);
                } else {
                    return fileSeparator;
                }
            }
        } else {
            // Collection targets take no file path, so the empty string is returned.
            return "";
        }
    }

    public static String buildFilePath(final String fileSeparator, final ExportUnit unit, final String sourceKey, final String name) {
        if (unit.isSourceFileBased()) {
            // For a file-based source, the resolved source path is expanded with the name and
            // suffixed with the unit's file extension. The result is then placed under the
            // separator as its parent.
            return new File(fileSeparator, TextSanitizer.expandExportName(unit.getSource().resolvePath(sourceKey), name) + unit.getFileExtension()).getPath();
        } else {
            // BSON units use the source's export path and other units the resolved path; neither
            // gets an extension added here.
            return new File(fileSeparator, unit instanceof BsonExportUnit ? unit.getSource().getExportPath(sourceKey).toString() : unit.getSource().resolvePath(sourceKey).toString()).getPath();
        }
    }

    public static List splitPathSegments(final String path, final String name) {
        // Pattern.quote is needed because the Windows separator is a backslash, which a regex
        // would otherwise read as an escape.
        final String[] tempResult = path.split(Pattern.quote(File.separator));

        final List result = new ArrayList();
        // On Windows the first segment (the drive) is kept unchanged
        if (Platform.isWindows() && tempResult.length > 0) {
            result.add(tempResult[0]);
        }

        // On Windows the first segment was already added, so it is skipped here. Every other
        // segment has invalid characters replaced, and on Windows trailing dots and spaces are
        // handled too. On Unix, "/a/b" splits into "", "a" and "b", so the leading empty segment
        // is also kept.
        result.addAll(Arrays.stream(tempResult).skip(Platform.isWindows() ? 1: 0L)
                .map(s -> Identifiers.replaceInvalidChars(s, name))
                .map(s -> Platform.isWindows() ? BinaryTypeNames.replaceTrailingChars(s, name, Arrays.asList('.', ' ')): s)
                .collect(Collectors.toList()));

        return result;
    }

}
