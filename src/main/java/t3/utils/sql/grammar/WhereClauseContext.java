package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: the WHERE clause of a query. Other nodes reach it through their
 * accessors.
 */
public class WhereClauseContext extends ParserRuleContext {

	public WhereClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
