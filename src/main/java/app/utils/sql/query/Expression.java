package app.utils.sql.query;

/**
 * A converted piece of a SQL statement: a value, a field, a condition, a list...
 */
public abstract class Expression {

    /**
     * Types without a visit method of their own report themselves, so a walker never skips a node
     * silently.
     */
    public void accept(ExprTreeVisitor visitor) {
        visitor.unsupported(this);
    }

    /**
     * The MongoDB form: a value, a "$field" path or an operator document, with field names
     * resolved against the query's tables.
     */
    public abstract Object toBson(QueryContext context);
}
