package t3.utils.shell.parse;

import org.pmw.tinylog.Logger;

import t3.utils.shell.grammar.parser.ArgumentContext;
import t3.utils.shell.grammar.parser.ArgumentListContext;
import t3.utils.shell.grammar.parser.CallSuffixContext;
import t3.utils.shell.grammar.parser.ExpressionContext;
import t3.utils.shell.grammar.parser.HandlerTask;
import t3.utils.shell.grammar.parser.MemberAccessContext;
import t3.utils.shell.grammar.parser.OperandContext;

/**
 * Wraps one top-level statement and keeps a line number that starts at the statement's first token
 * and can be replaced.
 */
public class StatementInfo {
    private final HandlerTask statement;
    private int line;

    public StatementInfo(HandlerTask statement) {
        this.statement = statement;
        this.line = statement.getStart().getLine();
    }

    public HandlerTask getStatement() {
        return this.statement;
    }

    public int getStartOffset() {
        // Offsets come from the expression, not the whole statement, so leading parts of the
        // statement are outside the range.
        return this.statement.getExpression().getStart().getStartIndex();
    }

    public int getEndOffset() {
        if (this.statement.getExpression().getStop() == null) {
            return this.getStartOffset();
        }
        int start = this.getStartOffset();
        // Plus one turns ANTLR's inclusive stop index into an exclusive end.
        int end = this.statement.getExpression().getStop().getStopIndex() + 1;
        if (end < start) {
            Logger.error(String.format("The end offset (%d) of the statement (%s) is smaller than the start offset (%d).", end, this.statement.getText(), start));
        }
        // An end before the start is logged and clamped, so callers always get end >= start.
        return Math.max(start, end);
    }

    public int getLine2() {
        return this.line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public boolean isFunctionCallStatement() {
        ExpressionContext ec = this.statement.getExpression();
        MemberAccessContext mdc = ec.getMemberAccess();
        // For an expression starting with this token type, the member access is looked for inside
        // the first call argument instead.
        if (ec.getStart().getType() == 118) {
            CallSuffixContext csc = ec.getCallSuffix();
            if (csc == null) {
                // Each missing level falls back to the member access of the outer expression.
                return mdc != null;
            }
            ArgumentListContext alc = csc.getArgumentList();
            if (alc == null) {
                return mdc != null;
            }
            ArgumentContext aec = (ArgumentContext)alc.getRuleContext(ArgumentContext.class, 0);
            if (aec == null) {
                return mdc != null;
            }
            OperandContext oec = (OperandContext)aec.getRuleContext(OperandContext.class, 0);
            if (oec == null) {
                return mdc != null;
            }
            mdc = oec.getMemberAccess();
        }
        return mdc != null;
    }
}
