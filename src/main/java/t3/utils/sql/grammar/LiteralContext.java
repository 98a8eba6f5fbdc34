package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a string, number, boolean or NULL literal. Other nodes reach it through their
 * accessors.
 */
public class LiteralContext extends ParserRuleContext {

	public LiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
