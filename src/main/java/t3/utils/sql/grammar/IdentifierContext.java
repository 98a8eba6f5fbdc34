package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a plain or quoted name. Other nodes reach it through their
 * accessors.
 */
public class IdentifierContext extends ParserRuleContext {

	public IdentifierContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
