package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: one side of a comparison. Other nodes reach it through their
 * accessors.
 */
public class OperandContext extends ParserRuleContext {

	public OperandContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
