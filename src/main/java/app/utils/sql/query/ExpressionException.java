package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An expression form that has no MongoDB counterpart, reported at the expression.
 */
public class ExpressionException extends SqlSyntaxException {
    public ExpressionException(AbstractExprVisitor visitor, ParserRuleContext ctx, String message) {
        super(visitor.query, ctx, message);
    }

    public ExpressionException(String query, ParserRuleContext ctx, String message, Throwable cause) {
        super(query, ctx, message, cause);
    }
}
