/*
 * Expands and strips the placeholder tokens of Placeholder in export names and paths, using the
 * current local date and time.
 */
package t3.utils.transfer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

public class TextSanitizer {
    /**
     * Hyphens instead of colons, as in 09-30-00.
     */
    private static final String TIME_PATTERN = "HH-mm-ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static String replacePlaceholders(String value) {
        // Each token is replaced at every occurrence, and DATETIME joins date and time with an
        // underscore; ${exportsource} has no value here and is removed.
        return  value.replace(Placeholder.DATE.getKey(), LocalDate.now().format(DateTimeFormatter.ofPattern(DATE_PATTERN)))
                .replace(Placeholder.TIME.getKey(), LocalTime.now().format(DateTimeFormatter.ofPattern(TIME_PATTERN)))
                .replace(Placeholder.DATETIME.getKey(), LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATE_PATTERN + "_" + TIME_PATTERN)))
                .replace(Placeholder.EXPORT_SOURCE.getKey(), "");
    }
    /**
     * Placeholders in the whole path string are replaced before it is parsed again into a Path.
     */
    public static Path resolvePath(Path path) {
        return Paths.get(replacePlaceholders(path.toString()));
    }
    /**
     * With ${exportsource} in the template, the file name takes its place and the result replaces
     * the file name in the path: /out/a.json with ${exportsource}.bak gives /out/a.json.bak.
     * Without it the template is appended: /out/a.json with _old gives /out/a.json_old.
     */
    public static String expandExportName(Path exportPath, String templateExpandTo) {
        if(templateExpandTo.contains(Placeholder.EXPORT_SOURCE.getKey())) {
            String sourceFileName = exportPath.getFileName().toString();
            String pathTo = templateExpandTo.replace(Placeholder.EXPORT_SOURCE.getKey(),  sourceFileName);
            return exportPath.toString().replace(sourceFileName, pathTo);
        }else{
            return exportPath.toString() + templateExpandTo;
        }
    }
    public static String stripPlaceholders(String str) {
        // null or blank input is returned as is.
        if(StringUtils.isBlank(str)) return str;
        for (Placeholder o : Placeholder.values()) {
            String val = o.getKey();
            str = str.replace(val, "");
        }

        return str;
    }
}
