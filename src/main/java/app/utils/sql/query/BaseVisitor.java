package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;

import app.utils.sql.query.parser.SqlQueryBaseVisitor;

/**
 * Base of the statement-level visitors; holds the SQL text so every error can point into it.
 */
public abstract class BaseVisitor extends SqlQueryBaseVisitor<Object> {
    protected final String sql;

    protected BaseVisitor(String sql) {
        this.sql = sql;
    }

    /**
     * Errors that already carry their place pass through unchanged; anything else is reported at
     * the node being converted.
     */
    protected SqlSyntaxException convertError(ParserRuleContext ctx, Exception e) {
        if (e instanceof SqlSyntaxException) {
            return (SqlSyntaxException) e;
        }
        return new SqlSyntaxException(sql, ctx, e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
