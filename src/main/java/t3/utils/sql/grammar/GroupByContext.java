/*
 * Parse-tree node for rule index 66 with only token accessors and no accessors for nested rules.
 * Each accessor returns the first child terminal of its type, or null if this match lacks it.
 * SqlListener and SqlVisitor receive the group-by callbacks, and other visitors visit the
 * children.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class GroupByContext extends ParserRuleContext {

	public TerminalNode groupKeyword() {
		// Returns null when no token of type 139 is among the direct children.
		return getToken(139, 0);
	}

	public TerminalNode byKeyword() {
		return getToken(31, 0);
	}

	public TerminalNode havingKeyword() {
		return getToken(92, 0);
	}

	public TerminalNode orderKeyword() {
		return getToken(70, 0);
	}

	public GroupByContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 66;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// A listener of any other type walks past this node without a callback.
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterGroupBy(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitGroupBy(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitGroupBy(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
