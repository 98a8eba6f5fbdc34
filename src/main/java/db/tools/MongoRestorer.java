/*
 * Runs the restore tool as a child process and turns each line of its output into calls on a
 * RestoreProgressSink. parseOutputLine tests the line against RestoreLogPatterns in a fixed order
 * and stops at the first match, so a line that fits several patterns is handled by the earliest
 * one. A collection's finished line is held in the static pendingLogAction and is reported only
 * when a documents restored line arrives. Lines that no pattern claims fall through to a normal
 * global message.
 */
package db.tools;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.docsview.MessageLevel;
import t3.utils.Platform;
import app.utils.connman.Connection3;
import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocationException;

public class MongoRestorer extends BaseToolCommand {
  /**
   * Shared by every parseOutputLine call, whatever the sink; a finished line sets it, and nothing
   * here resets it after it runs, so each later documents restored line reruns the last stored
   * action.
   */
  static Runnable pendingLogAction = null;

  public static MongoRestorer create(String tool, String version) throws ToolException {
    return new MongoRestorer(tool, version);
  }

  /**
   * Asks the connection to locate the tool through the resolver, then builds the restorer from the
   * resolved executable path and its version string.
   */
  public static MongoRestorer fromConnection(Connection3 connection, ToolResolver toolResolver) throws ToolLocationException {
    ToolLocation toolInfo = connection.locateTool(toolResolver);
    return create(toolInfo.resolveExecutable(), toolInfo.getVersionString());
  }

  private MongoRestorer(String tool, String version) throws ToolException {
    super(tool, version);
  }

  /**
   * Passes buildProcessBuilder a prefix list that holds the arch -x86_64 entry only on ARM macOS
   * and is empty everywhere else.
   */
  @Override protected ProcessBuilder createProcessBuilder(List fullArgs) {
    List arguments = new ArrayList();
    if (Platform.isArmMacOs()) {
      arguments.add("arch -x86_64");
    }
    return super.buildProcessBuilder(arguments, fullArgs);
  }
  @Override protected List formatArguments(List orig) {
    return CommandArgs.toProcessArguments(orig);
  }
  /**
   * Base arguments are the connection arguments followed by the credential arguments, both
   * produced by CommandArgs for this tool.
   */
  @Override protected List getBaseArguments(Connection3 connection) {
    List args = new ArrayList();
    args.addAll(CommandArgs.getConnectionArguments(this, connection));
    args.addAll(CommandArgs.getCredentialArguments(this, connection));
    return args;
  }

  /**
   * Parse one line of output from mongorestore to extract basic progress information.
   * The patterns for parsing are collected in RestoreLogPatterns.
   * @param line output line to parse
   * @param sink object that receives any information gleaned
   */
  public static void parseOutputLine(String line, RestoreProgressSink sink) {
    // Null and empty lines produce no sink call.
    if (Strings.isNullOrEmpty(line)) return;

    // This replica set URI warning is dropped entirely instead of being shown to the user.
    if (line.trim().endsWith("WARNING: ignoring unsupported URI parameter 'replicaset'")) {
      return;
    }

    if (RestoreLogPatterns.preparingCollectionsPattern.matcher(line).find()) {
      sink.onGlobalMessage("Preparing collections to restore from", MessageLevel.NORMAL);
      return;
    }

    // Progress sizes arrive as a number and a unit in separate groups; parseSize combines each
    // pair into a long before the progress for that db and collection is reported.
    Matcher progressMatcher = RestoreLogPatterns.progressPattern.matcher(line);
    if (progressMatcher.find()) {
      long donePart = RestoreLogPatterns.parseSize(progressMatcher.group("done"), progressMatcher.group("doneUnit"));
      long totalPart = RestoreLogPatterns.parseSize(progressMatcher.group("total"), progressMatcher.group("totalUnit"));
      sink.onProgress(progressMatcher.group("db"), progressMatcher.group("collection"), donePart, totalPart);
      return;
    }

    Matcher restoringMatcher = RestoreLogPatterns.restoringPattern.matcher(line);
    if (restoringMatcher.find()) {
      String source = restoringMatcher.group("source").trim();
      // An empty source after trimming yields just 'Restoring'; a source of ' dump/a.bson ' yields
      // 'Restoring from dump/a.bson'.
      String message = "Restoring" + (source.isEmpty() ? "" : " from " + source);
      sink.onCollectionMessage(restoringMatcher.group("db"), restoringMatcher.group("collection"), message, MessageLevel.NORMAL);
      return;
    }

    if (RestoreLogPatterns.checkingCollectionDataPattern.matcher(line).find()) {
      sink.onGlobalMessage("Checking for collection data", MessageLevel.NORMAL);
      return;
    }

    if (RestoreLogPatterns.buildingCollectionListPattern.matcher(line).find()) {
      sink.onGlobalMessage("Building a list of collections to restore", MessageLevel.NORMAL);
      return;
    }

    Matcher restoringIndexesMatcher = RestoreLogPatterns.restoringIndexesPattern.matcher(line);
    if (restoringIndexesMatcher.find()) {
      String source = restoringIndexesMatcher.group("source").trim();
      String message = "Restoring index" + (source.isEmpty() ? "" : " from " + source);
      sink.onCollectionMessage(restoringIndexesMatcher.group("db"), restoringIndexesMatcher.group("collection"), message, MessageLevel.NORMAL);
      return;
    }

    Matcher noIndexesMatcher = RestoreLogPatterns.noIndexesPattern.matcher(line);
    if (noIndexesMatcher.find()) {
      java.lang.String databaseName = noIndexesMatcher.group("db");
      java.lang.String collectionName = noIndexesMatcher.group("collection");
      // Either group may be null when the pattern matched without it; then nothing is reported,
      // but the line is still consumed.
      if (databaseName != null && collectionName != null) {
        String message = "No indexes to restore for collection " + databaseName + "." + collectionName;
        sink.onCollectionMessage(databaseName, collectionName, message, MessageLevel.NORMAL);
      }
      return;
    }

    Matcher readingMetadataMatcher = RestoreLogPatterns.readingMetadataPattern.matcher(line);
    if (readingMetadataMatcher.find()) {
      String source = readingMetadataMatcher.group("source").trim();
      String message = "Reading metadata" + (source.isEmpty() ? "" : " from " + source);
      sink.onCollectionMessage(readingMetadataMatcher.group("db"), readingMetadataMatcher.group("collection"), message, MessageLevel.NORMAL);
      return;
    }

    Matcher errorMatcher = RestoreLogPatterns.errorPattern.matcher(line);
    if (errorMatcher.find()) {
      java.lang.String databaseName = errorMatcher.group("db");
      java.lang.String collectionName = errorMatcher.group("collection");
      // With both names present, the warning is tied to the collection and uses errorMessage;
      // otherwise the broader message group goes out as a general warning.
      if (databaseName != null && collectionName != null) {
        sink.onCollectionMessage(databaseName, collectionName, errorMatcher.group("errorMessage"), MessageLevel.WARNING);
      } else {
        sink.onMessage(errorMatcher.group("message"), MessageLevel.WARNING);
      }
      return; 
    }

    Matcher finishedMatcher = RestoreLogPatterns.finishedRestoringPattern.matcher(line);
    if (finishedMatcher.find()) {
      String databaseName = finishedMatcher.group("db");
      String collectionName = finishedMatcher.group("collection");
      String message = finishedMatcher.group("message");
      String numOfDocs = finishedMatcher.group("numOfDocs");
      String numOfFailures = finishedMatcher.group("numOfFailures");
      // The group values are copied into locals first, so the deferred lambda captures this line's
      // values rather than the matcher.
      MongoRestorer.pendingLogAction = () -> {
        sink.onFormattedProgress(databaseName, collectionName, message, numOfDocs, numOfFailures);
      };
      // the finished state is reported once the restored document count line follows.
      return;
    }

    // Size lines, done lines and, further down, deprecation, blank and index lines are consumed
    // silently, so they never reach the fallback global message.
    if (RestoreLogPatterns.sizeLinePattern.matcher(line).find()) {
      return;
    }

    if (RestoreLogPatterns.documentsRestoredPattern.matcher(line).find()) {
      // Without a preceding finished line the action is still null, and the documents restored
      // line is ignored.
      if (MongoRestorer.pendingLogAction != null) {
        MongoRestorer.pendingLogAction.run();
      }
      return;
    }

    if (RestoreLogPatterns.donePattern.matcher(line).find()) {
      return;
    }

    Matcher clusteredIndexMatcher = RestoreLogPatterns.clusteredIndexFailurePattern.matcher(line);
    if (clusteredIndexMatcher.find()) {
      // Builds a fixed explanation naming db.collection, for example 'shop.orders contains
      // Clustered Index ...', and reports it as an error.
      String errorMessage = clusteredIndexMatcher.group("db") + "." + clusteredIndexMatcher.group("collection")
                            + " contains Clustered Index, which is not supported on MongoDB server versions < 5.3."
                            + " Consider using --noOptionsRestore option.";
      sink.onError(errorMessage);
      return;
    }

    // Failed lines are tried before assertion lines; the first pattern that matches sends its
    // message group to onError.
    for (Pattern pattern : Arrays.asList(RestoreLogPatterns.failedPattern, RestoreLogPatterns.assertionPattern)) {
      Matcher errorLineMatcher = pattern.matcher(line);
      if (errorLineMatcher.find()) {
        sink.onError(errorLineMatcher.group("message"));
        return;
      }
    }

    if (RestoreLogPatterns.deprecatedDbCollectionPattern.matcher(line).find()) {
      // don't show deprecation errors
      return;
    }

    if (RestoreLogPatterns.blankLinePattern.matcher(line).find()) {
      return;
    }

    if (RestoreLogPatterns.indexPattern.matcher(line).find()) {
      return;
    }

    // Fallback: any line not recognized above is shown verbatim as a normal global message.
    sink.onGlobalMessage(line, MessageLevel.NORMAL);
  }
}
