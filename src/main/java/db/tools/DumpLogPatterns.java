/*
 * Compiled regular expressions for recognizing lines of dump tool output, assembled from fragments
 * inherited from LogPatterns such as the datetime prefix, namespace and document count patterns;
 * most of them wrap the recognized text in a named message group.
 */
package db.tools;

import java.util.regex.Pattern;

import t3.utils.transfer.LogPatterns;

public class DumpLogPatterns extends LogPatterns {
  /**
   * Greedy catch-all for the named group path; concatenating a Pattern into a string uses its
   * source text, so this group is embedded in the patterns below.
   */
  public static final Pattern PATH_PATTERN = Pattern.compile("(?<path>.*)");

  public static final Pattern REPAIR_CURSOR_FOUND_PATTERN = Pattern.compile(
    "^\\s*" + datetimePrefixPattern + "\\s*(?<message>repair\\s+cursor\\s+found\\s"
    + documentCountPattern + "\\s+in\\s+" + namespacePattern + ")" + "\\s*$");

  public static final Pattern WRITING_REPAIR_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s*(?<message>writing\\s+repair\\s+of\\s+" + namespacePattern
    + "\\s+to\\s+" + PATH_PATTERN + ")\\s*$");

  /**
   * The word after the namespace must follow exactly one whitespace character and may be either
   * 'to archive' or plain 'to' before the path.
   */
  public static final Pattern WRITING_ARCHIVE_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s*(?<message>writing\\s+" + namespacePattern + "\\s{1}((to archive)|(to))\\s+" + PATH_PATTERN + ")\\s*$");

  public static final Pattern WRITING_METADATA_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s*(?<message>writing\\s+" + namespacePattern + "\\s+metadata\\s+to\\s+" + PATH_PATTERN + ")\\s*$");

  public static final Pattern DONE_DUMPING_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s*(?<message>done\\s+dumping\\s+" + namespacePattern + "\\s+\\(" + documentCountPattern + "\\))\\s*$");

  public static final Pattern EMPTY_LINE_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern + "\\s+$");

  /**
   * The namespace is followed only by a digit run captured as done, with nothing else before the
   * end of the line.
   */
  public static final Pattern DONE_COUNT_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s+" + namespacePattern + "\\s+" + namedGroup(digitsPattern, "done") + "$");

  // Key word = "dumping"
  public static final Pattern DUMPING_USERS_ROLES_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s*(?<message>dumping\\s+users\\s+and\\s+roles\\s+for\\s+" + dbNamePattern + ")\\s*$");

  /**
   * Captures the done count, the total count and the percentage as separate named groups, with
   * optional whitespace allowed around the slash and before the percent sign.
   */
  public static final Pattern PROGRESS_PATTERN = Pattern.compile("^\\s*" + datetimePrefixPattern
    + "\\s*" + progressBarPattern + "\\s+" + namespacePattern + "\\s+" + namedGroup(digitsPattern, "done")
    + "\\s*/\\s*" + namedGroup(digitsPattern, "total") + "\\s+\\(" + namedGroup(decimalPattern, "percentageDone") + "\\s*%\\)\\s*$");
}
