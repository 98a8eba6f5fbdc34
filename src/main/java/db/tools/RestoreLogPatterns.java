/*
 * Holds compiled regular expressions for restore tool output, shared as static constants and never
 * instantiated. Callers match a line against them, usually in a chosen order, and read named
 * groups such as "message", "source", "done", "total" and "errorMessage". Some patterns overlap,
 * for example any clustered-index failure line also matches the general failure pattern, so the
 * order of checks decides which one applies.
 */
package db.tools;

import java.util.regex.Pattern;

import t3.utils.transfer.LogPatterns;

/**
 * Regular expressions for the log lines of the restore tool. Most patterns start with the
 * inherited datetimePrefixPattern and put the readable text in the named group "message".
 */
class RestoreLogPatterns extends LogPatterns {

    /**
     * Private, so the class serves only as a holder of static patterns.
     */
    private RestoreLogPatterns() {
    }

    /**
     * After the error code, the errorMessage group tries first to find "collection" followed by a
     * namespace, and otherwise takes the whole remaining text.
     */
    public static final Pattern errorPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>error:\\s*" + errorCodePattern + "\\s+" + namedGroup(Pattern.compile("(.*?(collection\\s*:?\\s*" + namespacePattern + "\\s+).*?)|(.*?)"), "errorMessage") + ")\\s*$");
    /**
     * Matches only when nothing but whitespace follows "from".
     */
    public static final Pattern preparingCollectionsPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>preparing\\s+collections\\s+to\\s+restore\\s+from)\\s*$");
    public static final Pattern restoringIndexesPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>restoring\\s+indexes\\s+for\\s+collection\\s+" + namespacePattern + "\\s+from\\s+metadata\\s*(?<source>.*?))\\s*$");
    /**
     * The "for collection" part is optional, so both the bare message and the per-collection form
     * match.
     */
    public static final Pattern noIndexesPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>no\\s+indexes\\s+to\\s+restore(\\s+for\\s+collection\\s+" + namespacePattern + ")?)\\s*$");
    /**
     * The failure count inside the parentheses is optional, so "(N documents)" and "(N documents,
     * M failures)" both match.
     */
    public static final Pattern finishedRestoringPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>finished\\s+restoring\\s+" + namespacePattern + "\\s+\\(" + documentCountPattern + "(,\\s+" + failureCountPattern + ")?\\))\\s*$");
    public static final Pattern documentsRestoredPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>[0-9]+\\s+document\\(s\\)\\s+restored\\s+successfully\\.\\s+[0-9]+\\s+document\\(s\\)\\s+failed\\s+to\\s+restore\\.)\\s*$");
    /**
     * Matches exactly "done" after the prefix.
     */
    public static final Pattern donePattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>done)\\s*$");
    public static final Pattern readingMetadataPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>reading\\s+metadata\\s+for\\s+" + namespacePattern + "\\s+from\\s*(?<source>.*?))\\s*$");
    public static final Pattern restoringPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>restoring\\s+" + namespacePattern + "\\s+from\\s*(?<source>.*?))\\s*$");
    /**
     * Captures done and total amounts each with their own size unit, plus the percentage, after a
     * progress bar and namespace.
     */
    public static final Pattern progressPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*" + progressBarPattern + "\\s+" + namespacePattern + "\\s+" + namedGroup(decimalPattern, "done") + "\\s*" + namedGroup(sizeUnitPattern, "doneUnit") + "\\s*/" + namedGroup(decimalPattern, "total") + "\\s*" + namedGroup(sizeUnitPattern, "totalUnit") + "\\s*\\(" + namedGroup(decimalPattern, "percentage") + "%\\)\\s*$");
    /**
     * Matches any "Failed:" line, so a more specific failure pattern must be tried before it.
     */
    public static final Pattern failedPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*Failed:\\s+(?<message>.*?)\\s*$");
    /**
     * A line of this form also matches failedPattern.
     */
    public static final Pattern clusteredIndexFailurePattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*Failed:\\s+" + namespacePattern + ":.*BSON\\s+field\\s+'create.clusteredIndex'\\s+is\\s+an\\s+unknown\\s+field.\\s*$");
    /**
     * Has no datetimePrefixPattern and ignores case, so it matches bare "assertion:" lines.
     */
    public static final Pattern assertionPattern = Pattern.compile("^\\s*assertion:\\s*(?<message>.*?)\\s*$", Pattern.CASE_INSENSITIVE);
    public static final Pattern deprecatedDbCollectionPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*(?<message>the\\s+--db\\s+and\\s+--collection\\s+args\\s+should\\s+only\\s+be\\s+used\\s+when\\s+restoring\\s+from\\s+a\\s+BSON\\s+file.\\s+Other\\s+uses\\s+are\\s+deprecated\\s+and\\s+will\\s+not\\s+exist\\s+in\\s+the\\s+future;\\s+use\\s+--nsInclude\\s+instead)\\s*$");
    public static final Pattern checkingCollectionDataPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*checking\\s+for\\s+collection\\s+data\\s+in\\s+(?<message>.*?)\\s*$");
    public static final Pattern buildingCollectionListPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s*building\\s+a\\s+list\\s+of\\s+collections\\s+(?<message>.*?)\\s*$");
    /**
     * Requires at least one whitespace character after the prefix and nothing else on the line.
     */
    public static final Pattern blankLinePattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s+$");
    /**
     * Matches an index document dump printed after the prefix.
     */
    public static final Pattern indexPattern = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s+index:\\s+&idx.IndexDocument\\{.*\\}$");

}
