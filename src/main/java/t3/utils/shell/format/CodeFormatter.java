/*
 * Formats the shell editor's script text while keeping the caret on the same character.
 * computeFormattedText turns a leading object literal into an assignment and hides shell helper
 * statements (special, help or show commands, as ParsedScript classifies them) inside block
 * comments. It then passes the text and caret offset to the TypeScript formatter and undoes both
 * wraps. formatText hands the result to a RemoveValueTask; if that does not report success, it
 * writes the text and caret into the widget directly. Redraw is switched back on whether applying
 * succeeds, fails or throws.
 */
package t3.utils.shell.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

import t3.utils.editor.EditorContext;
import t3.utils.gui.RemoveValueTask;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.shell.parse.StatementInfo;

public class CodeFormatter {
  private final TypeScriptFormatter typeScriptFormatter = new TypeScriptFormatter();
  private static final Pattern HELPER_WRAPPER_PATTERN = Pattern.compile("/\\* __3t_mongo_shell_helper_wrapper__ (?<initialCommand>.*?) \\*/");
  private final RemoveValueTask codeFormatter = new RemoveValueTask();

  public void formatText(EditorContext editorContext) {
    StyledText textWidget = editorContext.getViewer().getTextWidget();
    Pair<String, Integer> formattedText = computeFormattedText(editorContext.getText(), textWidget.getCaretOffset());
    boolean taskSetSuccessfully = false;
    try {
      // True means the task took over applying the text; false or a BadLocationException leaves it
      // to the finally block below.
      taskSetSuccessfully = codeFormatter.applyFormattedText(editorContext, formattedText.getFirst());
    } catch (BadLocationException ex) {
      Logger.warn(ex, "Exception during format code");
    } finally {
      // In the fallback, a null text or caret (formatting failed) leaves that part unchanged, and
      // setSelection at the caret collapses any selection.
      if (!taskSetSuccessfully) {
        if (formattedText.getFirst() != null) {
          editorContext.setText(formattedText.getFirst());
        }
        if (null != formattedText.getSecond()) {
          textWidget.setCaretOffset(formattedText.getSecond());
        }
        textWidget.setSelection(textWidget.getCaretOffset());
      }
      editorContext.setRedraw(true);
    }
  }

  public Pair<String, Integer> computeFormattedText(String text, int offset) {
    Pair<String, Integer> wrappedText = wrapObjectLiteral(text, offset);
    wrappedText = wrapShellHelpers(wrappedText.getFirst(), wrappedText.getSecond());

    // Null when no TypeScript session exists or formatting threw; the caller then gets a pair of
    // nulls and the editor keeps its text.
    Pair<String, Integer> formattedText = typeScriptFormatter.formatCode(wrappedText.getFirst(), wrappedText.getSecond());
    if (formattedText != null) {
      // Unwrapping runs in the reverse order of wrapping, so the helper comments are restored
      // before the object-literal prefix is cut off.
      formattedText = unwrapShellHelpers(formattedText.getFirst(), formattedText.getSecond());
      formattedText = unwrapObjectLiteral(formattedText.getFirst(), formattedText.getSecond());
    } else {
      formattedText = new Pair<>(null, null);
    }

    return formattedText;
  }

  private static Pair<String, Integer> wrapObjectLiteral(String text, int offset) {
    if (text.trim().startsWith("{")) {
      // a leading object literal is turned into an assignment before formatting
      String wrapString = "__3t_object_literal_wrapper__ = ";
      text = wrapString + text;
      // The caret moves by the prefix length so it stays on the same character; the prefix has 32
      // characters, so caret 5 becomes 37.
      offset += wrapString.length();
    }

    return new Pair<>(text, offset);
  }

  private static Pair<String, Integer> unwrapObjectLiteral(String text, int offset) {
    if (text.trim().startsWith("__3t_object_literal_wrapper__")) {
      // Everything before the first "{" is dropped, whatever spacing the formatter put around the
      // assignment, and the caret moves back by the same count.
      int startIndex = text.indexOf("{");
      text = text.substring(startIndex);
      offset -= startIndex;
    }

    return new Pair<>(text, offset);
  }

  // shell helper commands are hidden in comments so the formatter leaves them untouched
  private static Pair<String, Integer> wrapShellHelpers(String text, int offset) {
    // Text between statements, such as whitespace and comments, is copied through unchanged, and
    // the caret offset is returned as given.
    ParsedScript parsedScript = ParsedScript.parse(text, true);
    StringBuilder stringBuilder = new StringBuilder();

    int previousEndOffset = 0;
    for (StatementInfo statement : parsedScript.getStatements()) {
      int startOffset = statement.getStartOffset();
      int endOffset = statement.getEndOffset();
      stringBuilder.append(text, previousEndOffset, startOffset);
      String commandText = text.substring(startOffset, endOffset);
      if (ParsedScript.isSpecialCommand(commandText) || ParsedScript.isHelpOrShowCommand(commandText)) {
        stringBuilder.append(String.format("/* __3t_mongo_shell_helper_wrapper__ %s */", commandText));
      } else {
        stringBuilder.append(commandText);
      }
      previousEndOffset = endOffset;
    }
    stringBuilder.append(text, previousEndOffset, text.length());

    return new Pair<>(stringBuilder.toString(), offset);
  }

  private static Pair<String, Integer> unwrapShellHelpers(String text, int offset) {
    StringBuilder stringBuilder = new StringBuilder();

    Matcher matcher = HELPER_WRAPPER_PATTERN.matcher(text);
    while (matcher.find()) {
      // Each wrapper comment is replaced by the command text captured in the named group.
      matcher.appendReplacement(stringBuilder, "${initialCommand}");
    }
    matcher.appendTail(stringBuilder);

    return new Pair<>(stringBuilder.toString(), offset);
  }
}
