package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the SQL clause grammar: a table name, possibly qualified. Other nodes reach it through their
 * accessors.
 */
public class TableNameContext extends ParserRuleContext {

	public TableNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
