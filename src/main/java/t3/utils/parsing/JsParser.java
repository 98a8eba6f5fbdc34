package t3.utils.parsing;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.uuid.script.parser.ScriptLexer;
import t3.utils.uuid.script.parser.ScriptTree;

/**
 * Checks the JavaScript of a stored function (one function value, as kept in system.js) before it
 * is saved or shown: code with a syntax error is refused with the error's position, so the editor
 * can point at it; valid code is kept as it was written.
 */
public class JsParser {

    /** Thrown out of the error listener to stop at the first syntax error. */
    private static final class SyntaxError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int offset;

        SyntaxError(String message, int offset) {
            super(message, null, false, false);
            this.offset = offset;
        }
    }

    /**
     * @return the code, unchanged
     * @throws JsonParseException at the first syntax error of the code
     */
    public String parse(String code) throws JsonParseException {
        String text = code == null ? "" : code;
        BaseErrorListener stop = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                    int charPositionInLine, String msg, RecognitionException e) {
                int offset = offendingSymbol instanceof Token ? ((Token) offendingSymbol).getStartIndex()
                        : offsetOf(text, line, charPositionInLine);
                throw new SyntaxError("line " + line + ":" + charPositionInLine + " " + msg, Math.max(0, offset));
            }
        };
        // A stored function is one function value, which is read as a parenthesised expression;
        // the parentheses take no room in the text, so offsets stay those of the code.
        ScriptLexer lexer = new ScriptLexer(text);
        lexer.setWrapped(true);
        lexer.removeErrorListeners();
        lexer.addErrorListener(stop);
        ScriptTree parser = lexer.createParser();
        parser.removeErrorListeners();
        parser.addErrorListener(stop);
        try {
            parser.program();
        } catch (SyntaxError e) {
            throw new JsonParseException(e.getMessage(), e.offset, text);
        }
        return code;
    }

    /** The offset of a line (from 1) and column (from 0) in the text. */
    private static int offsetOf(String text, int line, int column) {
        int offset = 0;
        for (int l = 1; l < line && offset >= 0; l++) {
            offset = text.indexOf('\n', offset) + 1;
            if (offset == 0) {
                return text.length();
            }
        }
        return Math.min(text.length(), offset + column);
    }
}
