/*
 * Labeled expression node that replaces a generic SqlExprContext when the wildcard form is
 * matched, exposing its star token. Listener and visitor calls go to the wildcard methods of
 * SqlListener and SqlVisitor.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class WildcardExprContext extends SqlExprContext {

	public TerminalNode starToken() {
		// Null when no type-155 token is a direct child.
		return getToken(155, 0);
	}

	public WildcardExprContext(SqlExprContext ctx) {
		// copyFrom carries over the replaced context's parent, invoking state and token bounds.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterWildcardExpr(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitWildcardExpr(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitWildcardExpr(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
