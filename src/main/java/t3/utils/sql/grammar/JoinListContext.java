package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: the tables of FROM with their joins. Other nodes reach it through their
 * accessors.
 */
public class JoinListContext extends ParserRuleContext {

	public JoinListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
