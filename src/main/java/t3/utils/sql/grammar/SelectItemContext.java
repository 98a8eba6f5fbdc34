package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: one item of a SELECT item list. Other nodes reach it through their
 * accessors.
 */
public class SelectItemContext extends ParserRuleContext {

	public SelectItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
