package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: one value of a value list. Other nodes reach it through their
 * accessors.
 */
public class ValueItemContext extends ParserRuleContext {

	public ValueItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
