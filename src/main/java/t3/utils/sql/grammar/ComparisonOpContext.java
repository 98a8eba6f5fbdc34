/*
 * Parse-tree node for rule index 63 that exposes six operator token lookups. Each accessor returns
 * the first child token of its fixed type, or null when that token was not matched here. Listener
 * and visitor calls go to the comparison-operator methods of SqlListener and SqlVisitor.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ComparisonOpContext extends ParserRuleContext {

	public TerminalNode equalsOp() {
		// getToken scans the children in order and returns the first terminal whose type is 96.
		return getToken(96, 0);
	}

	public TerminalNode notEqualsOp() {
		return getToken(102, 0);
	}

	public TerminalNode lessOp() {
		return getToken(98, 0);
	}

	public TerminalNode greaterOp() {
		return getToken(89, 0);
	}

	public TerminalNode lessEqualsOp() {
		return getToken(53, 0);
	}

	public TerminalNode greaterEqualsOp() {
		return getToken(112, 0);
	}

	public ComparisonOpContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 63;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterComparisonOp(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitComparisonOp(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			// SqlVisitor gets the dedicated callback; any other visitor just visits the children
			// in order.
			return ((SqlVisitor<? extends T>) visitor).visitComparisonOp(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
