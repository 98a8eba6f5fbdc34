package app.utils.sql.query;

import java.util.Objects;

/**
 * A name from the SQL text: a field (price, o.customer.name), a table or an alias. The part
 * before the first dot may name the table or alias the field belongs to.
 */
public class ScopedPropertyStore extends Expr {

    public ScopedPropertyStore(String name) {
        super(name);
    }

    public String getName() {
        return (String) getValue();
    }

    public String getIdentifier() {
        return getName();
    }

    /** The first part of a dotted name (the table or alias when one is given), else null. */
    public String getTable() {
        int dot = getName().indexOf('.');
        return dot > 0 ? getName().substring(0, dot) : null;
    }

    @Override
    public void accept(ExprTreeVisitor visitor) {
        visitor.visitIdentifier(this);
    }

    /** As an operand the field is a "$path". */
    @Override
    public Object toBson(QueryContext context) {
        return "$" + context.path(getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScopedPropertyStore && Objects.equals(getName(), ((ScopedPropertyStore) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
