package app.utils.sql.query;

/**
 * A field of a joined table used as a join key.
 */
public class JoinEntry extends FieldRefBase {
    public JoinEntry(String name) {
        super(name);
    }

    @Override
    void accept(ExprTreeVisitor visitor, Expr expr) {
        visitor.visitJoinEntry(this, expr);
    }
}
