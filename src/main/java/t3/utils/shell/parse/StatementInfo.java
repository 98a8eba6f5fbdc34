/*
 * Wraps one parsed statement with its character range and a settable line number. Offsets come
 * from the statement's expression tokens: a start index and an exclusive end, which ParsedScript
 * uses for caret lookup.
 */
package t3.utils.shell.parse;

import org.pmw.tinylog.Logger;

import t3.utils.shell.grammar.parser.ScriptParser.ArgumentsExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ExpressionSequenceContext;
import t3.utils.shell.grammar.parser.ScriptParser.MemberDotExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.StatementContext;

public class StatementInfo {
    private final StatementContext statement;
    /**
     * Starts as the 1-based ANTLR line of the statement's first token; setLine may replace it, and
     * getLine2 returns it.
     */
    private int line;

    public StatementInfo(StatementContext statement) {
        this.statement = statement;
        this.line = statement.getStart().getLine();
    }

    public StatementContext getStatement() {
        return this.statement;
    }

    public int getStartOffset() {
        // Character index of the expression's first token in the source, not of the statement's.
        return this.statement.expression().getStart().getStartIndex();
    }

    public int getEndOffset() {
        // Without a stop token the range collapses to the start offset.
        if (this.statement.expression().getStop() == null) {
            return this.getStartOffset();
        }
        int start = this.getStartOffset();
        // Exclusive end: an expression at indices 0 to 10 gives end 11. If the stop token lies
        // before the start, which ANTLR leaves for an empty match, the case is logged and the end
        // is clamped to the start.
        int end = this.statement.expression().getStop().getStopIndex() + 1;
        if (end < start) {
            Logger.error(String.format("The end offset (%d) of the statement (%s) is smaller than the start offset (%d).", end, this.statement.getText(), start));
        }
        return Math.max(start, end);
    }

    public int getLine2() {
        return this.line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    /**
     * True when the statement is one call of a member, such as db.coll.find() or
     * print(x).toString(); a call whose receiver is a plain name (print(x)) does not count.
     */
    public boolean isFunctionCallStatement() {
        ExpressionContext ec = this.statement.expression();
        ExpressionSequenceContext sequence = ec.expressionSequence();
        if (sequence == null || sequence.singleExpression().size() != 1) {
            return false;
        }
        if (!(sequence.singleExpression(0) instanceof ArgumentsExpressionContext)) {
            return false;
        }
        ArgumentsExpressionContext call = (ArgumentsExpressionContext)sequence.singleExpression(0);
        return call.singleExpression() instanceof MemberDotExpressionContext;
    }
}
