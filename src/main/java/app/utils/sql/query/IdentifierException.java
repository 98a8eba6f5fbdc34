package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A name that cannot be used as written, such as a bare SQL keyword.
 */
public class IdentifierException extends SqlSyntaxException {
    public IdentifierException(String query, ParserRuleContext ctx, String message) {
        super(query, ctx, message);
    }
}
