package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: an AS alias of a column or table. Other nodes reach it through their
 * accessors.
 */
public class AliasContext extends ParserRuleContext {

	public AliasContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
