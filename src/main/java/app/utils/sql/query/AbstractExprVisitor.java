package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;

import app.utils.sql.query.parser.SqlQueryBaseVisitor;

/**
 * Base of the expression visitors. A clause node (WHERE, HAVING, GROUP BY, an ON constraint...)
 * yields the expression of its first child that gives one, so keywords around an expression
 * do not hide it.
 */
public abstract class AbstractExprVisitor extends SqlQueryBaseVisitor<Object> {
    protected final String query;

    protected AbstractExprVisitor(String query) {
        this.query = query;
    }

    @Override
    protected Object aggregateResult(Object aggregate, Object nextResult) {
        return aggregate != null ? aggregate : nextResult;
    }

    /**
     * Errors that already carry their place pass through; others are reported at the node.
     */
    protected SqlSyntaxException wrapError(ParserRuleContext ctx, Exception e) {
        if (e instanceof SqlSyntaxException) {
            return (SqlSyntaxException) e;
        }
        return new ExpressionException(query, ctx, e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
