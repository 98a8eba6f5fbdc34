package app.utils.sql.query;

/**
 * An expression built around one wrapped value (a constant, a name, the parts of a condition).
 */
public abstract class Expr extends Expression {
    private final Object value;

    protected Expr(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public Object toBson(QueryContext context) {
        return value;
    }

    public void accept(GroupByClause clause) {
        accept((ExprTreeVisitor) clause);
    }

    /** Constants are literal values; SQL NULL (null here) counts as one. */
    public static boolean isConstant(Expr expr) {
        return expr == null || expr instanceof Value;
    }

    public static boolean isIdentifier(Expr expr) {
        return expr instanceof ScopedPropertyStore;
    }

    /**
     * Whether the expression can stand as the right side of a comparison: a value, a field or a
     * function of them, but not a condition, a list or *.
     */
    public static boolean isOperand(Expr expr) {
        return expr == null || !(expr instanceof OpExpr || expr instanceof ExprList || expr instanceof StarExpr);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
