package t3.utils.docsview.editor.formats;

import t3.utils.EvaluationContext;

/**
 * Reads a value of one type from the text a user typed, and writes it back as text.
 */
public interface ValueFormat {

    /** The value the text stands for; throws with a message the editor shows when it does not. */
    Object parse(String text) throws Exception;

    String format(Object value, EvaluationContext context);
}
