package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar for an expression. Its forms are the labelled subclasses
 * (InListExprContext, NestedExprContext, WildcardExprContext), each built from a plain
 * SqlExprContext whose children it takes over.
 */
public class SqlExprContext extends ParserRuleContext {

	public SqlExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public SqlExprContext() {
	}

	public void copyFrom(SqlExprContext ctx) {
		super.copyFrom(ctx);
	}
}
