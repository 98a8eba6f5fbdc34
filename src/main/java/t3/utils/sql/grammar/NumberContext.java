package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a numeric literal. Other nodes reach it through their
 * accessors.
 */
public class NumberContext extends ParserRuleContext {

	public NumberContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
