package app.utils.sql.query;

/**
 * A literal value, given to MongoDB as it is.
 */
public class Value extends Expr {
    public Value(Object value) {
        super(value);
    }

    @Override
    public void accept(ExprTreeVisitor visitor) {
        visitor.visitValue(this);
    }
}
