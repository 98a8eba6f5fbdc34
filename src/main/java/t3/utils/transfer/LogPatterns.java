/*
 * Regular expressions for reading the log lines of a command-line tool, built by pasting smaller
 * patterns' source text into larger ones and wrapping parts in named groups, plus helpers that
 * turn a size and unit into bytes.
 */
package t3.utils.transfer;

import java.util.regex.Pattern;

public class LogPatterns {
    public static final Pattern digitsPattern = Pattern.compile("[0-9]+");

    /**
     * Matches an integer with an optional fraction, such as 12 or 12.5.
     */
    public static final Pattern decimalPattern = Pattern.compile(digitsPattern + "(" + "[.]" + digitsPattern + ")" + "?");

    /**
     * Lazy, so in a full-line pattern it takes only the text before what the rest of the pattern
     * requires.
     */
    public static final Pattern datetimePrefixPattern = Pattern.compile("(?<datetime>.*?)");

    /**
     * Excludes slash, dot, space, quote and dollar, so in namespacePattern the first dot ends the
     * db group.
     */
    public static final Pattern dbNamePattern = namedGroup(Pattern.compile("[^/\\. \"$]+?"), "db");

    public static final Pattern collectionNamePattern = namedGroup(Pattern.compile("[^$]+?"), "collection");

    public static final Pattern namespacePattern = Pattern.compile(dbNamePattern + "[.]" + collectionNamePattern);

    public static final Pattern documentCountPattern = Pattern.compile(namedGroup(digitsPattern, "numOfDocs") + "\\s+documents?");

    public static final Pattern failureCountPattern = Pattern.compile(namedGroup(digitsPattern, "numOfFailures") + "\\s+failures?");

    /**
     * Matches a bar such as [###...]: hashes, then dots.
     */
    public static final Pattern progressBarPattern = namedGroup(Pattern.compile("\\[#*[.]*\\]"), "progressBar");

    public static final Pattern sizeUnitPattern = Pattern.compile("[KMGT]?[B]");

    public static final Pattern errorCodePattern = namedGroup(Pattern.compile("E[0-9]+"), "errorCode");

    /**
     * Pattern.toString gives the source text, so the result is that source wrapped as
     * (?<name>...); a group name may appear only once per combined pattern, or compiling it throws
     * PatternSyntaxException.
     */
    public static final Pattern namedGroup(Pattern pattern, String name) {
        return Pattern.compile("(?<" + name + ">" + pattern + ")");
    }

    /**
     * Groups: datetime, message (from Failed: on) and error (the text after Failed:).
     */
    public static final Pattern failedLinePattern = Pattern.compile(
            "^\\s*" + datetimePrefixPattern + "\\s*(?<message>Failed:\\s*(?<error>.*?))\\s*$"
    );

    /**
     * Matches lines like "try 'name --help' for more information", where name is one word of
     * letters.
     */
    public static final Pattern helpLinePattern = Pattern.compile(
            "^\\s*" + datetimePrefixPattern + "\\s*(?<message>try\\s'[a-zA-Z]+\\s--help'\\sfor\\smore\\sinformation)\\s*$"
    );

    /**
     * The size is matched but not grouped; only datetime and collection are captured.
     */
    public static final Pattern sizeLinePattern = Pattern.compile(
            "^\\s*" + datetimePrefixPattern + "\\s*" + collectionNamePattern + "\\s*" + digitsPattern + sizeUnitPattern + "\\s*$"
    );

    /**
     * Binary multiples chosen by the first letter, in any case; any other unit, B included, gives
     * 1. The terabyte value starts from a long literal because 1024 to the fourth power overflows
     * int.
     */
    public static final long unitMultiplier(String unit) {
        String loweredUnit = unit.toLowerCase();

        if (loweredUnit.startsWith("k")) { // kilobytes
            return 1024;
        } else if (loweredUnit.startsWith("m")) { // megabytes
            return 1024 * 1024;
        } else if (loweredUnit.startsWith("g")) { // gigabytes
            return 1024 * 1024 * 1024;
        } else if (loweredUnit.startsWith("t")) { // terabytes
            return 1024L * 1024 * 1024 * 1024;
        } else { // bytes
            return 1;
        }
    }

    public static final long parseSize(String valueString, String unitString) {
        double value = Double.parseDouble(valueString);
        long multiplier = unitMultiplier(unitString);
        // Example: "1.5" and "MB" give 1.5 × 1048576 = 1572864; the cast drops any fraction of a
        // byte, and a non-numeric value throws NumberFormatException.
        return (long)(value * multiplier);
    }
}
