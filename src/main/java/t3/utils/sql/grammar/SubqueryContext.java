package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a parenthesised SELECT used as a value. Other nodes reach it through their
 * accessors.
 */
public class SubqueryContext extends ParserRuleContext {

	public SubqueryContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
