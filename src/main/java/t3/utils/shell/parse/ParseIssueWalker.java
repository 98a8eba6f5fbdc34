/*
 * Turns parse-tree problems into ParseIssue entries appended to a caller-owned list. The problems
 * are error nodes that the parser inserted during recovery, and hashtags whose text the JSON
 * parser rejects. Each issue carries a zero-based line, the token's column and a character length.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.editor.diagnostics.ParseIssue;
import t3.utils.parsing.JsonParseException;
import t3.utils.shell.grammar.parser.ScriptBaseListener;
import t3.utils.shell.grammar.parser.ScriptParser.HashtagContext;
import t3.utils.mongo.json.parser.JsonParser2;

class ParseIssueWalker
extends ScriptBaseListener {
    /**
     * Filled in place, so issues land in whatever list the caller passed; ParsedScript passes the
     * same list its SyntaxErrorCollector fills.
     */
    final List errors;

    ParseIssueWalker(List errors) {
        this.errors = errors;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        Token token = node.getSymbol();
        int line = token.getLine();
        int column = token.getCharPositionInLine();
        int start = token.getStartIndex();
        int stop = token.getStopIndex();
        // Length is stop minus start plus one, so indices 5 to 7 give 3. Negative or inverted
        // indices fall back to 1, so the issue still marks one character.
        int len = 1;
        if (start >= 0 && stop >= start) {
            len = stop - start + 1;
        }
        // ANTLR lines start at 1 and issue lines at 0, hence line - 1.
        this.errors.add(new ParseIssue(line - 1, column, len, node.getText()));
    }

    @Override
    public void enterHashtag(HashtagContext ctx) {
        TerminalNode hashNode = ctx.HashMark();
        TerminalNode nameNode = ctx.tagName().Identifier();
        if (hashNode != null && nameNode != null) {
            // A hashtag is known when it can be parsed as a property value.
            String json = "{ property : " + hashNode.getText() + nameNode.getText() + " }";
            try {
                new JsonParser2().parse(json, false);
            }
            catch (JsonParseException e) {
                // The issue spans from the hash mark to the end of the name: '#tag' starting at
                // index 10 gives start 10, stop 13 and length 4.
                Token startToken = hashNode.getSymbol();
                Token stopToken = nameNode.getSymbol();
                int line = startToken.getLine();
                int column = startToken.getCharPositionInLine();
                int start = startToken.getStartIndex();
                int stop = stopToken.getStopIndex();
                int len = 1;
                if (start >= 0 && stop >= start) {
                    len = stop - start + 1;
                }
                this.errors.add(new ParseIssue(line - 1, column, len, "unrecognized hashtag - " + hashNode.getText() + nameNode.getText()));
            }
        }
    }
}
