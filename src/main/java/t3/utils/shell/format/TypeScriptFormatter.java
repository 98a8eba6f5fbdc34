/*
 * Formats script text through a session on the shared TypeScriptEngine and maps the caret offset
 * into the formatted result, wrapping lines at the shell's configured maximum column count. A
 * failure to create the session is swallowed. formatCode returns null while no session can be made
 * or when the session throws, and CodeFormatter then leaves the editor text alone.
 */
package t3.utils.shell.format;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.ad.settings.ShellSettings;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

public class TypeScriptFormatter {

  private TypeScriptSession formatter;

  public TypeScriptFormatter() {
    getFormatter();
  }

  /**
   * Creates the session lazily; a TypeScriptException leaves the field null, so the next call
   * tries again.
   */
  private TypeScriptSession getFormatter() {
    if (formatter == null) {
      TypeScriptEngine engine = TypeScriptEngine.getInstance();
      try {
        formatter = engine.createSession();
      } catch (TypeScriptException e) {
        // Do nothing
      }
    }
    return formatter;
  }

  public Pair<String, Integer> formatCode(String text, Integer offset) {
    TypeScriptSession session = getFormatter();
    if (session == null) {
      return null;
    }
    try {
      //a space is added at the end and removed again after formatting
      session.updateScript(text + " ");

      int maxColumns = ShellSettings.getInstance().getMaxColumns();
      Pair<String, Integer> formattedText = session.format(offset, maxColumns);
      String formattedCode = formattedText.getFirst();
      int offsetFormatted = formattedText.getSecond();
      if (formattedCode.endsWith(" ")) {
        // A caret after the padding space is pulled back with it: input "a" formatted to "a " with
        // caret 2 gives "a" with caret 1.
        if (offsetFormatted == formattedCode.length()) {
          offsetFormatted = offsetFormatted - 1;
        }
        formattedCode = formattedCode.substring(0, formattedCode.length() - 1);
      }
      // keep the caret in front of a \r\n pair instead of between its characters
      if ((offsetFormatted > 0) && (offsetFormatted < formattedCode.length())
          && (formattedCode.charAt(offsetFormatted - 1) == '\r')
          && (formattedCode.charAt(offsetFormatted) == '\n')) {
        offsetFormatted--;
      }
      return new Pair<>(formattedCode, offsetFormatted);
    } catch (TypeScriptException e) {
      Logger.error(e, "Exception while formatting code with TypeScript");
      return null;
    }

  }
}
