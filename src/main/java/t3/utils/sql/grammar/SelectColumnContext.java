package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: one column of a SELECT list. Other nodes reach it through their
 * accessors.
 */
public class SelectColumnContext extends ParserRuleContext {

	public SelectColumnContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
