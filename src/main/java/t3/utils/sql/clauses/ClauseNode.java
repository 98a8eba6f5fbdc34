package t3.utils.sql.clauses;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;

import app.utils.sql.query.parser.SqlQueryLexer;

/**
 * One clause of a SQL text: a clause keyword (SELECT, FROM, a JOIN, WHERE, GROUP BY...) and the
 * tokens after it up to the next clause keyword. A parenthesis opens a child node, inside which
 * the text splits into clauses again (a subquery), until the matching one closes it.
 */
class ClauseNode {

    /** Token types that start a clause. */
    private static final Set<Integer> CLAUSE_KEYWORDS = Set.of(SqlQueryLexer.SELECT, SqlQueryLexer.FROM,
            SqlQueryLexer.WHERE, SqlQueryLexer.GROUP, SqlQueryLexer.HAVING, SqlQueryLexer.ORDER,
            SqlQueryLexer.LIMIT, SqlQueryLexer.JOIN, SqlQueryLexer.LEFT, SqlQueryLexer.INNER,
            SqlQueryLexer.CROSS, SqlQueryLexer.NATURAL, SqlQueryLexer.UNION, SqlQueryLexer.INTERSECT,
            SqlQueryLexer.EXCEPT, SqlQueryLexer.SCOL);

    /** Words that may stand before JOIN in the same clause. */
    private static final Set<Integer> JOIN_WORDS = Set.of(SqlQueryLexer.LEFT, SqlQueryLexer.INNER,
            SqlQueryLexer.CROSS, SqlQueryLexer.NATURAL, SqlQueryLexer.OUTER);

    private final SqlClauseSplitter splitter;
    /** The clause's token type; JOIN for every join form, -1 for the text before any clause. */
    private final int type;
    private final Token first;
    private int stop;
    private final List<ClauseNode> children = new ArrayList<>();
    /** For a parenthesis: the clauses inside it, and whether it is still open. */
    private final List<ClauseNode> inner = new ArrayList<>();
    private boolean open;

    /** The text before the first clause keyword. */
    ClauseNode(SqlClauseSplitter splitter, int stop) {
        this(splitter, null, null, stop);
    }

    ClauseNode(SqlClauseSplitter splitter, Token token, int stop) {
        this(splitter, null, token, stop);
    }

    /** A parenthesis opened inside parent. */
    ClauseNode(SqlClauseSplitter splitter, ClauseNode parent, Token token, int stop) {
        this.splitter = splitter;
        this.first = token;
        this.stop = stop;
        this.open = parent != null;
        if (token == null || parent != null) {
            this.type = -1;
        } else {
            this.type = JOIN_WORDS.contains(token.getType()) ? SqlQueryLexer.JOIN : token.getType();
        }
        if (parent != null) {
            inner.add(new ClauseNode(splitter, stop));
        }
    }

    private ClauseNode openChild() {
        ClauseNode last = children.isEmpty() ? null : children.get(children.size() - 1);
        return last != null && last.open ? last : null;
    }

    /**
     * Whether the token belongs to this clause: anything inside an open parenthesis, hidden
     * tokens, the end of input, JOIN after LEFT/INNER..., and any token that is not a clause
     * keyword or an opening parenthesis.
     */
    boolean continues(Token token) {
        if (openChild() != null || token.getChannel() != Token.DEFAULT_CHANNEL || token.getType() == Token.EOF) {
            return true;
        }
        if (token.getType() == SqlQueryLexer.JOIN && type == SqlQueryLexer.JOIN && first.getType() != SqlQueryLexer.JOIN) {
            return true;
        }
        if (token.getType() == SqlQueryLexer.OUTER && type == SqlQueryLexer.JOIN) {
            return true;
        }
        return !CLAUSE_KEYWORDS.contains(token.getType()) && !opensChild(token);
    }

    boolean opensChild(Token token) {
        return token.getType() == SqlQueryLexer.OPEN_PAR;
    }

    void append(Token token) {
        ClauseNode child = openChild();
        if (child != null) {
            child.take(token);
        }
        if (token.getType() != Token.EOF && token.getChannel() == Token.DEFAULT_CHANNEL) {
            stop = Math.max(stop, token.getStopIndex());
        }
    }

    void addChild(ClauseNode child) {
        children.add(child);
        stop = Math.max(stop, child.stop);
    }

    /** A token inside this parenthesis: split into clauses as at the top, until ")" closes it. */
    private void take(Token token) {
        ClauseNode current = inner.get(inner.size() - 1);
        if (current.openChild() == null && token.getType() == SqlQueryLexer.CLOSE_PAR) {
            open = false;
        } else if (current.continues(token)) {
            current.append(token);
        } else if (current.opensChild(token)) {
            current.addChild(new ClauseNode(splitter, current, token, token.getStopIndex()));
        } else {
            inner.add(new ClauseNode(splitter, token, token.getStopIndex()));
        }
        if (token.getType() != Token.EOF && token.getChannel() == Token.DEFAULT_CHANNEL) {
            stop = Math.max(stop, token.getStopIndex());
        }
    }

    boolean hasClauses(int type) {
        return !getClauses(type).isEmpty();
    }

    /** The text of this clause if it is of that type, then that of such clauses nested in it. */
    List<String> getClauses(int type) {
        List<String> clauses = new ArrayList<>();
        if (first != null && this.type == type) {
            clauses.add(first.getInputStream().getText(Interval.of(first.getStartIndex(), stop)));
        }
        for (ClauseNode node : inner) {
            clauses.addAll(node.getClauses(type));
        }
        for (ClauseNode child : children) {
            clauses.addAll(child.getClauses(type));
        }
        return clauses;
    }
}
