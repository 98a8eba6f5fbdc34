package app.utils.sql.query;

/**
 * A sort key of ORDER BY; its value is 1 (ascending) or -1 (descending).
 */
public class OrderEntry extends FieldRefBase {
    public OrderEntry(String name) {
        super(name);
    }

    @Override
    void accept(ExprTreeVisitor visitor, Expr expr) {
        visitor.visitOrderEntry(this, expr);
    }
}
