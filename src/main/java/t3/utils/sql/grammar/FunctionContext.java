package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a function name with its argument list. Other nodes reach it through their
 * accessors.
 */
public class FunctionContext extends ParserRuleContext {

	public FunctionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
