package db.tools;

import java.util.regex.Pattern;

import t3.utils.logs.patterns.LogPatterns;

/**
 * Regular expressions for the log lines of the restore tool. Most patterns start with the
 * inherited linePrefix and put the readable text in the named group "message".
 */
class RestoreLogPatterns extends LogPatterns {

    private RestoreLogPatterns() {
    }

    /**
     * The error text goes into "errorMessage". The first alternative also captures the namespace
     * when the text mentions "collection <namespace>". Otherwise the lazy catch-all takes the
     * whole text.
     */
    public static final Pattern errorPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>error:\\s*" + errorPrefix + "\\s+" + namedGroup(Pattern.compile("(.*?(collection\\s*:?\\s*" + namespace + "\\s+).*?)|(.*?)"), "errorMessage") + ")\\s*$");
    public static final Pattern preparingCollectionsPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>preparing\\s+collections\\s+to\\s+restore\\s+from)\\s*$");
    public static final Pattern restoringIndexesPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>restoring\\s+indexes\\s+for\\s+collection\\s+" + namespace + "\\s+from\\s+metadata\\s*(?<source>.*?))\\s*$");
    public static final Pattern noIndexesPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>no\\s+indexes\\s+to\\s+restore(\\s+for\\s+collection\\s+" + namespace + ")?)\\s*$");
    /**
     * The failed count is optional, so lines with and without ", <failed>" both match.
     */
    public static final Pattern finishedRestoringPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>finished\\s+restoring\\s+" + namespace + "\\s+\\(" + restoredCount + "(,\\s+" + failedCount + ")?\\))\\s*$");
    public static final Pattern documentsRestoredPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>[0-9]+\\s+document\\(s\\)\\s+restored\\s+successfully\\.\\s+[0-9]+\\s+document\\(s\\)\\s+failed\\s+to\\s+restore\\.)\\s*$");
    /**
     * The inline (?d) flag only sets Unix-lines mode. So this matches exactly "one" after the
     * prefix, not "done".
     */
    public static final Pattern donePattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>(?d)one)\\s*$");
    public static final Pattern readingMetadataPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>reading\\s+metadata\\s+for\\s+" + namespace + "\\s+from\\s*(?<source>.*?))\\s*$");
    public static final Pattern restoringPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>restoring\\s+" + namespace + "\\s+from\\s*(?<source>.*?))\\s*$");
    /**
     * The done and total amounts and the percentage are captured with their units, if any, in
     * separate named groups.
     */
    public static final Pattern progressPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*" + progressBar + "\\s+" + namespace + "\\s+" + namedGroup(number, "done") + "\\s*" + namedGroup(unit, "doneUnit") + "\\s*/" + namedGroup(number, "total") + "\\s*" + namedGroup(unit, "totalUnit") + "\\s*\\(" + namedGroup(number, "percentage") + "%\\)\\s*$");
    public static final Pattern failedPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*Failed:\\s+(?<message>.*?)\\s*$");
    /**
     * Matches the failure raised when a clusteredIndex create option is not known to the server.
     * The more general failedPattern also matches these lines.
     */
    public static final Pattern clusteredIndexFailurePattern = Pattern.compile("^\\s*" + linePrefix + "\\s*Failed:\\s+" + namespace + ":.*BSON\\s+field\\s+'create.clusteredIndex'\\s+is\\s+an\\s+unknown\\s+field.\\s*$");
    /**
     * Has no linePrefix and ignores case, so it matches bare "assertion:" lines.
     */
    public static final Pattern assertionPattern = Pattern.compile("^\\s*assertion:\\s*(?<message>.*?)\\s*$", Pattern.CASE_INSENSITIVE);
    public static final Pattern deprecatedDbCollectionPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*(?<message>the\\s+--db\\s+and\\s+--collection\\s+args\\s+should\\s+only\\s+be\\s+used\\s+when\\s+restoring\\s+from\\s+a\\s+BSON\\s+file.\\s+Other\\s+uses\\s+are\\s+deprecated\\s+and\\s+will\\s+not\\s+exist\\s+in\\s+the\\s+future;\\s+use\\s+--nsInclude\\s+instead)\\s*$");
    public static final Pattern checkingCollectionDataPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*checking\\s+for\\s+collection\\s+data\\s+in\\s+(?<message>.*?)\\s*$");
    public static final Pattern buildingCollectionListPattern = Pattern.compile("^\\s*" + linePrefix + "\\s*building\\s+a\\s+list\\s+of\\s+collections\\s+(?<message>.*?)\\s*$");
    public static final Pattern blankLinePattern = Pattern.compile("^\\s*" + linePrefix + "\\s+$");
    public static final Pattern indexPattern = Pattern.compile("^\\s*" + linePrefix + "\\s+index:\\s+&idx.IndexDocument\\{.*\\}$");

}
