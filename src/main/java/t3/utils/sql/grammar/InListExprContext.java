/*
 * Labeled expression node that stands in for a generic SqlExprContext once the in-list form has
 * been matched. It exposes its ValueListContext child and sends listener and visitor calls to the
 * in-list methods.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class InListExprContext extends SqlExprContext {

	public ValueListContext valueList() {
		return getRuleContext(ValueListContext.class, 0);
	}

	public InListExprContext(SqlExprContext ctx) {
		// copyFrom takes over the parent link, invoking state and start and stop tokens of the
		// generic context being replaced.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterInListExpr(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitInListExpr(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitInListExpr(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
