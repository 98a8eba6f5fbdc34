package app.utils.sql.query;

/**
 * A key that names a field; it is resolved against the query's tables like any field name.
 */
public abstract class FieldRefBase extends ConditionEntry {

    protected FieldRefBase() {
    }

    protected FieldRefBase(String name) {
        super(name);
    }

    public static FieldRefBase named(String path) {
        return new NamedFieldRef(new NamePart(path));
    }

    @Override
    public String key(QueryContext context) {
        return context.path(getName());
    }

    /** Hands the key and its value to the walker's visit method for this kind of key. */
    abstract void accept(ExprTreeVisitor visitor, Expr expr);
}
