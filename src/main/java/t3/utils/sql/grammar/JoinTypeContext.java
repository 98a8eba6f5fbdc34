package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: the INNER/LEFT/RIGHT/CROSS words before JOIN. Other nodes reach it through their
 * accessors.
 */
public class JoinTypeContext extends ParserRuleContext {

	public JoinTypeContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
