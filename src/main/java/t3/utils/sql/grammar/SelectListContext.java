/*
 * Parse-tree node for rule index 38 combining a table name, an optional where clause and any
 * number of select columns. Single accessors return the first child of their class, or null, and
 * selectColumns returns all SelectColumnContext children in order. Listener and visitor calls
 * reach the select-list methods.
 */
package t3.utils.sql.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class SelectListContext extends ParserRuleContext {

	public TableNameContext tableName() {
		return getRuleContext(TableNameContext.class, 0);
	}

	public WhereClauseContext whereClause() {
		// Null when this match has no WhereClauseContext child.
		return getRuleContext(WhereClauseContext.class, 0);
	}

	public List<SelectColumnContext> selectColumns() {
		return getRuleContexts(SelectColumnContext.class);
	}

	public SelectColumnContext selectColumn(int i) {
		// An index past the last SelectColumnContext child returns null rather than throwing.
		return getRuleContext(SelectColumnContext.class, i);
	}

	public SelectListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 38;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterSelectList(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitSelectList(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitSelectList(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
