/*
 * Converts a shell command's output into a list of execution results. When the output carries a
 * shell status, the command body decides: a find becomes a FindRedirectResult and an aggregate
 * becomes an AggregateRedirectResult. A failure is reported through onFailure and replaced by a
 * raw text result. Otherwise splitStatements scans the text line by line, trying a JSON array and
 * then a run of documents at each position. After a leading RawTextResult it adds ArrayResult and
 * CollectionResult items, up to about sequenceNumber of them.
 */
package t3.utils.shell.results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldList;
import app.utils.document.DocumentField2;
import t3.utils.parsing.JsonParseException;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellQueryInfo;
import t3.utils.shell.CommandBody;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.AggregateCommand;
import t3.utils.mongo.json.parser.JsonParser2;

public class QueryResultParser {

  private QueryResultParser() {}

  /**
   * A shell status whose body is neither a find nor an aggregate falls through to splitStatements
   * like output without a status.
   */
  public static List parseQuery(boolean parseNonJson, ShellCommand shellCommand, ShellOutput shellOutput,
                                Connection2 connection, long sequenceNumber, BiConsumer onFailure) {

    if (shellOutput.getShellStatus() != null) {
      try {
        CommandBody commandBody = shellOutput.getShellQueryInfo();
        if (commandBody instanceof ShellQueryInfo) {
          ShellQueryInfo shellQueryInfo=(ShellQueryInfo)commandBody;
          return Collections.singletonList(new FindRedirectResult(shellCommand, shellOutput, connection, shellQueryInfo));
        } else if (commandBody instanceof AggregateCommand) {
          AggregateCommand ac=(AggregateCommand)commandBody;
          return Collections.singletonList(new AggregateRedirectResult(shellCommand, shellOutput, connection, ac));
        }
      } catch (Exception e) {
        Logger.error("Encountered an error when executing the query in Query Assist: " + e.getMessage());
        onFailure.accept("Error Parsing Query Results", "Encountered an error when executing the query with Query Assist: " + e.getMessage());
        // A failure while building either redirect yields only the raw text, with no parsed items.
        return Collections.singletonList(new RawTextResult(shellOutput));
      }
    }
    //if no redirect, then it will attempt to parse the output as if it was json
    return splitStatements(parseNonJson, shellOutput, connection, sequenceNumber);
  }

  /**
   * With parseNonJson false, values found after other text on the same line are dropped. With it
   * true they come back as CollectionResult items, and arrays do so only when every element is a
   * document.
   */
  public static List splitStatements(boolean parseNonJson, ShellOutput shellOutput, Connection2 connection, long sequenceNumber) {
    List outputList = new ArrayList();

    //Always return the RawTextResult so that we can always send the raw output of the query
    outputList.add(new RawTextResult(shellOutput));

    // Offsets below all refer to this stripped text.
    String remainder = shellOutput.getText().stripLeading();
    int parsedChars = 0;

    // size()-1 leaves out the RawTextResult; the cap is checked once per line, so one line holding
    // several values can push the count past sequenceNumber.
    while(parsedChars < remainder.length() && outputList.size()-1 < sequenceNumber) {
      boolean keepNonJson = false;
      Pair<Integer, Integer> lineBounds = findLineBounds(remainder, parsedChars);
      // Null once no further line starts after parsedChars, which ends the scan.
      if (lineBounds == null) {
        break;
      }

      //Try an array first, then a run of documents, at each position of the line
      while( parsedChars < lineBounds.getSecond() ) {
        char c = remainder.charAt(parsedChars);
        // Once any character other than whitespace, '[' or '{' is seen, the rest of this line
        // counts as following non-JSON text.
        if (!Character.isWhitespace(c) && c != '[' && c != '{') {
            keepNonJson = true;
        }
        Pair<ArrayField, Integer> arrayParsePair = parseArrayAt(remainder, parsedChars);

        // An array is accepted only if parsing moved past the start offset.
        if(arrayParsePair != null && arrayParsePair.getSecond() != parsedChars) {
            parsedChars=arrayParsePair.getSecond();
            if(!keepNonJson){
              outputList.add(new ArrayResult(connection, arrayParsePair.getFirst(), shellOutput));
            }
            else if (parseNonJson) {
              // Null when any element is not a document, and then nothing is added for this array.
              List<DocumentField> arrayDocuments = extractEntries(arrayParsePair.getFirst());
              if (arrayDocuments != null) {
                outputList.add(new CollectionResult(connection, arrayDocuments, shellOutput));
              }
            }
        }else {
            Pair<DocumentField, Integer> documentPair = parseDocumentAt(remainder, parsedChars);
            if(documentPair != null) {
              List<DocumentField> documents = new LinkedList<>();
              do {
                parsedChars = documentPair.getSecond();
                // Adding before the break check keeps the line's last document when non-JSON
                // values are kept.
                if(parseNonJson) {
                  documents.add(documentPair.getFirst());
                }
                int nextNewLine = remainder.indexOf("\n", parsedChars);
                // After non-JSON text, the run ends at the first document followed only by
                // whitespace up to the next newline.
                if (keepNonJson && nextNewLine > 0 && remainder.substring(parsedChars, nextNewLine).strip().isEmpty()) {
                  break;
                }
                if (!parseNonJson) {
                  documents.add(documentPair.getFirst());
                }
                // Step past the end of the previous document before trying the next one.
                parsedChars++;
                documentPair = parseDocumentAt(remainder, parsedChars);
              } while (documentPair != null);
              // After non-JSON text the collected documents are kept only with parseNonJson;
              // otherwise the list is discarded.
              if(keepNonJson) {
                if (parseNonJson) {
                  outputList.add(new CollectionResult(connection , documents, shellOutput));
                  parsedChars++;
                }
              } else {
                outputList.add(new CollectionResult(connection , documents, shellOutput));
              }
            } else parsedChars++;
        }
      }
    }
    return outputList;
  }

  /**
   * Copies each array element's entries into a new DocumentField; null input or any element that
   * is not a FieldList gives null, e.g. [{a:1}, 2].
   */
  private static List<DocumentField> extractEntries(ArrayField arrayField) {
    if(arrayField == null) {
      return null;
    }
    List<DocumentField> arrayDocuments = new LinkedList<>();
    for(DocumentField2 child : (List<DocumentField2>) arrayField.getChildren()) {
      if(child instanceof FieldList) {
        DocumentField currentDoc = new DocumentField();
        ((FieldList) child).getChildren().forEach(element -> currentDoc.append((DocumentField2) element));
        arrayDocuments.add(currentDoc);
      } else {
        return null;
      }
    }
    return arrayDocuments;
  }

  /**
   * Offset 0 means the first line; otherwise the line starts after the next newline at or after
   * startOffset. For "ab\ncd" and offset 1 this gives (3, 5), and it is null when no newline
   * follows or it is the last character.
   */
  private static Pair<Integer, Integer> findLineBounds(String input, int startOffset) {

    int lineStart = 0;

    if (startOffset != 0) {
      lineStart = input.indexOf("\n", startOffset);
      if (lineStart < 0) {
        //No new lines
        return null;
      }
      lineStart++;  //Eat the first NEWLINE
    }

    if (lineStart >= input.length()) {
      return null;
    }

    int lineEnd = input.indexOf("\n", lineStart);
    if(lineEnd < 0) {
      // The last line has no newline, so its end is one past the final character index. For "ab"
      // the bounds are (0, 2).
      lineEnd = input.length();
    }
    return new Pair<>(lineStart, lineEnd);
  }

  /**
   * Null for blank input, no array or a parse error; otherwise the array with the parser's
   * returned position minus one.
   */
  private static Pair<ArrayField, Integer> parseArrayAt(String input, int startOffset) {
    if(StringUtils.isBlank(input)) {
      return null;
    }

    try {
      Pair<Integer, ArrayField> result = new JsonParser2().parseArray(input, startOffset, false);
      if(result.getSecond() == null) {
        return null;
      }

      return new Pair<>(result.getSecond(), result.getFirst() - 1);
    }catch (JsonParseException e) {
      return null;
    }
  }

  /**
   * Same contract as parseArrayAt, for a single document.
   */
  private static Pair<DocumentField, Integer> parseDocumentAt(String input, int startOffset) {
    if(StringUtils.isBlank(input)) {
      return null;
    }

    try {
      Pair<Integer, DocumentField> result = new JsonParser2().parseDocument(input, startOffset, false);
      if(result.getSecond() == null) {
        return null;
      }

      return new Pair<>(result.getSecond(), result.getFirst() - 1);
    }catch (JsonParseException e) {
      return null;
    }
  }
}
