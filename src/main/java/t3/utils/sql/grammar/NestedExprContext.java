/*
 * Labeled expression node that replaces a generic SqlExprContext and holds nested operand
 * expressions together with keyword tokens. exprList returns every SqlExprContext child in order,
 * and expr(i) picks one of them. Listener and visitor calls go to the nested-expression methods.
 */
package t3.utils.sql.grammar;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NestedExprContext extends SqlExprContext {

	public List<SqlExprContext> exprList() {
		// Returns an empty list, not null, when there are no SqlExprContext children.
		return getRuleContexts(SqlExprContext.class);
	}

	public SqlExprContext expr(int i) {
		// With two SqlExprContext children, expr(0) is the first, expr(1) the second, and expr(2)
		// returns null.
		return getRuleContext(SqlExprContext.class, i);
	}

	public TerminalNode betweenKeyword() {
		return getToken(99, 0);
	}

	public TerminalNode orKeyword() {
		return getToken(79, 0);
	}

	public TerminalNode xorKeyword() {
		return getToken(120, 0);
	}

	public TerminalNode notKeyword() {
		return getToken(101, 0);
	}

	public TerminalNode andKeyword() {
		return getToken(104, 0);
	}

	public TerminalNode likeKeyword() {
		return getToken(69, 0);
	}

	public NestedExprContext(SqlExprContext ctx) {
		// copyFrom keeps the parent, invoking state and token range of the context this node
		// replaces.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterNestedExpr(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitNestedExpr(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitNestedExpr(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
