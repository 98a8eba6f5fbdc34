/*
 * Records parser syntax errors as ParseIssues in a caller-owned list instead of printing them.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.editor.diagnostics.ParseIssue;

class SyntaxErrorCollector
extends BaseErrorListener {
    final List errors;

    SyntaxErrorCollector(List errors) {
        this.errors = errors;
    }

    @Override
    public void syntaxError(Recognizer recognizer, Object offendingSymbol, int line, int charPositionInLine, String message, RecognitionException e) {
        // The issue covers the offending token's text length, at least 1; a symbol that is not a
        // Token gets length 1. Lines become 0-based.
        int len = 1;
        if (offendingSymbol instanceof Token) {
            Token token = (Token)offendingSymbol;
            len = Math.max(1, token.getText().length());
        }
        this.errors.add(new ParseIssue(line - 1, charPositionInLine, len, message));
    }
}
