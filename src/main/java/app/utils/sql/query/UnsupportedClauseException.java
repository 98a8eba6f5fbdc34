package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A clause of an otherwise convertible statement that MongoDB queries cannot express.
 */
public class UnsupportedClauseException extends SqlSyntaxException {
    public UnsupportedClauseException(String sql, ParserRuleContext ctx, String message) {
        super(sql, ctx, message);
    }
}
