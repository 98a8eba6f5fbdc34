/*
 * Splits SQL text into clause nodes by walking its lexer tokens once and grouping them on a stack,
 * then collects the clauses of one requested type from every node. The constructor lexes the whole
 * string up front. Each findClauses call rebuilds the stack from those tokens, so repeated calls
 * do not share node state.
 */
package t3.utils.sql.clauses;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;

import app.utils.sql.query.parser.SqlQueryLexer;

public class SqlClauseSplitter {

    private static final String selectKeyword = "select";
    private static final String joinKeyword = "join";
    private static final String fromKeyword = "from";
    private static final String whereKeyword = "where";
    private static final String semicolon = ";";
    private static final String openParen = "(";
    private static final String closeParen = ")";

    private final String code;
    private final CommonTokenStream tokens;

    public SqlClauseSplitter(final String code) {
        this.code = code;
        this.tokens = new CommonTokenStream(new SqlQueryLexer(new ANTLRInputStream(code)));
        // fill() pulls every token from the lexer now, so getTokens later sees the complete list
        // rather than only what has been buffered.
        this.tokens.fill();
    }

    public List findClauses(final int type) {
        final List list = new ArrayList();
        final Stack stack = this.buildClauseStack();

        // Nodes come off last-pushed first, so with root, A and B pushed in that order the list
        // holds B's clauses, then A's, then the root's.
        while (!stack.isEmpty()) {
            final ClauseNode node = (ClauseNode) stack.pop();

            if (node.hasClauses(type)) {
                list.addAll(node.getClauses(type));
            }
        }

        return list;
    }

    private Stack buildClauseStack() {
        int stop = 0;
        final Stack stack = new Stack();
        // The root node starts at offset 0 and takes tokens until one neither continues it nor
        // opens a child.
        stack.push(new ClauseNode(this, stop));

        for (final Token token : this.tokens.getTokens()) {
            // The stop index of the current token becomes the end offset given to any node created
            // for it.
            stop = token.getStopIndex();
            final ClauseNode peek = (ClauseNode) stack.peek();

            if (peek.continues(token)) {
                peek.append(token);
            } else if (peek.opensChild(token)) {
                // The child is attached to the current top but not pushed, so the next token is
                // still tested against the same top node.
                peek.addChild(new ClauseNode(this, peek, token, stop));
            } else {
                // A new top node receives all later tokens until another one is pushed; earlier
                // nodes are never popped during the build.
                stack.push(new ClauseNode(this, token, stop));
            }
        }

        return stack;
    }

}
