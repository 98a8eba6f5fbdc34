package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: the FROM clause of a query. Other nodes reach it through their
 * accessors.
 */
public class FromClauseContext extends ParserRuleContext {

	public FromClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
