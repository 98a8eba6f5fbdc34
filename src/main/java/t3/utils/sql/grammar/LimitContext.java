package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: the LIMIT clause. Other nodes reach it through their
 * accessors.
 */
public class LimitContext extends ParserRuleContext {

	public LimitContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
