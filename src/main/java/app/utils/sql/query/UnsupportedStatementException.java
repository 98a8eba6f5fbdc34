package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A statement kind that has no MongoDB query form (anything but a single SELECT).
 */
public class UnsupportedStatementException extends SqlSyntaxException {
    public UnsupportedStatementException(BaseVisitor converter, ParserRuleContext ctx, String kind) {
        super(converter.sql, ctx, kind + " statements are not supported");
    }
}
