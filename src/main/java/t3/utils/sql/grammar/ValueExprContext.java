package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a value expression. Other nodes reach it through their
 * accessors.
 */
public class ValueExprContext extends ParserRuleContext {

	public ValueExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
