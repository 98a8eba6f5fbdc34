/*
 * Parse-tree node for rule index 51 exposing a table name, a join type and keyword and equals
 * tokens. Rule accessors return the first child of their class, and token accessors the first
 * terminal of their type, or null when absent. Walks and visits reach the join-condition methods
 * of SqlListener and SqlVisitor.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JoinConditionContext extends ParserRuleContext {

	public TableNameContext tableName() {
		return getRuleContext(TableNameContext.class, 0);
	}

	public TerminalNode onKeyword() {
		// Null when the condition was matched without a token of type 47.
		return getToken(47, 0);
	}

	public JoinTypeContext joinType() {
		return getRuleContext(JoinTypeContext.class, 0);
	}

	public TerminalNode equalsToken() {
		return getToken(36, 0);
	}

	public TerminalNode asKeyword() {
		return getToken(62, 0);
	}

	public JoinConditionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 51;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterJoinCondition(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitJoinCondition(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			// Non-SqlVisitor visitors skip straight to the children.
			return ((SqlVisitor<? extends T>) visitor).visitJoinCondition(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
