/*
 * Parse-tree node for rule index 5 covering the select, from, join list, where, grouping, ordering
 * and limit parts of a query. Every accessor returns only the first matching child, either of a
 * context class or of a token type, and returns null when that part is absent. Callers therefore
 * test for null before using optional parts. SqlListener and SqlVisitor receive the query
 * callbacks.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class QueryContext extends ParserRuleContext {

	public TerminalNode selectKeyword() {
		return getToken(32, 0);
	}

	public TerminalNode asKeyword() {
		return getToken(132, 0);
	}

	public IdentifierContext identifier() {
		return getRuleContext(IdentifierContext.class, 0);
	}

	public TerminalNode groupKeyword() {
		return getToken(123, 0);
	}

	public TerminalNode orderKeyword() {
		return getToken(136, 0);
	}

	public JoinListContext joinList() {
		// Null when no JoinListContext child was matched.
		return getRuleContext(JoinListContext.class, 0);
	}

	public TerminalNode whereKeyword() {
		return getToken(29, 0);
	}

	public SelectListContext selectList() {
		return getRuleContext(SelectListContext.class, 0);
	}

	public FromClauseContext fromClause() {
		return getRuleContext(FromClauseContext.class, 0);
	}

	public TerminalNode comma() {
		return getToken(3, 0);
	}

	public TerminalNode limitKeyword() {
		// getToken finds only a direct child terminal; tokens nested inside child rules are not
		// searched.
		return getToken(48, 0);
	}

	public QueryContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 5;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterQuery(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitQuery(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			// The cast is unchecked; visitQuery's result is returned as T.
			return ((SqlVisitor<? extends T>) visitor).visitQuery(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
