/*
 * Parse-tree node for rule index 25 exposing a select statement's keywords, parentheses, values,
 * table names, alias, limit and from clause. Single accessors return the first child of their
 * class or token type, or null. Plural accessors return all matches in child order, and indexed
 * ones pick the i-th of those matches. SqlListener and SqlVisitor receive the select-statement
 * callbacks.
 */
package t3.utils.sql.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SelectStatementContext extends ParserRuleContext {

	public TerminalNode joinKeyword() {
		return getToken(93, 0);
	}

	public IdentifierContext identifier() {
		return getRuleContext(IdentifierContext.class, 0);
	}

	public TerminalNode onKeyword() {
		return getToken(90, 0);
	}

	public TerminalNode unionKeyword() {
		return getToken(124, 0);
	}

	public TerminalNode fromKeyword() {
		return getToken(110, 0);
	}

	public TerminalNode havingKeyword() {
		return getToken(127, 0);
	}

	public TerminalNode starToken() {
		return getToken(27, 0);
	}

	public TerminalNode distinctKeyword() {
		return getToken(74, 0);
	}

	public TerminalNode asKeyword() {
		return getToken(83, 0);
	}

	public TerminalNode orderKeyword() {
		return getToken(144, 0);
	}

	public List<TerminalNode> openParens() {
		// All direct child tokens of type 4 in order, paired by index with openParen(i).
		return getTokens(4);
	}

	public TerminalNode openParen(int i) {
		return getToken(4, i);
	}

	public List<ValueExprContext> values() {
		// ValueExprContext children in child order; empty list when none.
		return getRuleContexts(ValueExprContext.class);
	}

	public ValueExprContext value(int i) {
		// With two ValueExprContext children, value(1) is the second and value(2) is null.
		return getRuleContext(ValueExprContext.class, i);
	}

	public List<TerminalNode> closeParens() {
		return getTokens(5);
	}

	public TerminalNode closeParen(int i) {
		return getToken(5, i);
	}

	public AliasContext alias() {
		return getRuleContext(AliasContext.class, 0);
	}

	public TerminalNode offsetKeyword() {
		return getToken(58, 0);
	}

	public LimitContext limit() {
		return getRuleContext(LimitContext.class, 0);
	}

	public FromClauseContext fromClause() {
		return getRuleContext(FromClauseContext.class, 0);
	}

	public TerminalNode comma() {
		// comma() reads token type 3, while commas() and comma(i) read type 6; they are separate
		// lookups.
		return getToken(3, 0);
	}

	public List<TableNameContext> tableNames() {
		// All TableNameContext children in order, so tableName(0) equals the first element when
		// the list is non-empty.
		return getRuleContexts(TableNameContext.class);
	}

	public TableNameContext tableName(int i) {
		return getRuleContext(TableNameContext.class, i);
	}

	public List<TerminalNode> commas() {
		return getTokens(6);
	}

	public TerminalNode comma(int i) {
		return getToken(6, i);
	}

	public SelectStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 25;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterSelectStatement(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitSelectStatement(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitSelectStatement(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
