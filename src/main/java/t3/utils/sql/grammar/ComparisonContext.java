/*
 * Parse-tree node for rule index 61 of the grammar served by SqlListener and SqlVisitor. Each
 * accessor returns the first child of a given context class, or the first terminal of a given
 * token type, and null when this match has no such child, so callers can test which form of
 * comparison was parsed. enterRule, exitRule and accept call the comparison-specific methods only
 * for SqlListener and SqlVisitor. Other listeners get nothing, and other visitors fall back to
 * visiting the children.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ComparisonContext extends ParserRuleContext {

	public IdentifierContext identifier() {
		// Index 0 picks the first IdentifierContext among the children, skipping children of other
		// classes.
		return getRuleContext(IdentifierContext.class, 0);
	}

	public OperandContext operand() {
		return getRuleContext(OperandContext.class, 0);
	}

	public TerminalNode comma() {
		return getToken(3, 0);
	}

	public LiteralContext literal() {
		return getRuleContext(LiteralContext.class, 0);
	}

	public TerminalNode likeKeyword() {
		return getToken(87, 0);
	}

	public TerminalNode inKeyword() {
		return getToken(42, 0);
	}

	public FunctionContext function() {
		return getRuleContext(FunctionContext.class, 0);
	}

	public TerminalNode andKeyword() {
		return getToken(104, 0);
	}

	public TerminalNode isKeyword() {
		return getToken(35, 0);
	}

	public SubqueryContext subquery() {
		return getRuleContext(SubqueryContext.class, 0);
	}

	public TerminalNode openParen() {
		return getToken(4, 0);
	}

	public TerminalNode closeParen() {
		return getToken(5, 0);
	}

	public ValueExprContext value() {
		return getRuleContext(ValueExprContext.class, 0);
	}

	public AliasContext alias() {
		return getRuleContext(AliasContext.class, 0);
	}

	public ComparisonContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 61;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterComparison(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitComparison(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			// The unchecked cast lets visitComparison's result come back as the caller's type T.
			return ((SqlVisitor<? extends T>) visitor).visitComparison(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
