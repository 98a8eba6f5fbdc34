package app.utils.sql.query;

import org.bson.Document;

/**
 * An aggregate function of SELECT or HAVING (COUNT, SUM, AVG, MIN, MAX). Its result is computed
 * by the $group stage into a field of its own; elsewhere the aggregate stands for that field.
 */
public abstract class Aggregate extends Expr {

    protected Aggregate(Expression argument) {
        super(argument);
    }

    public Expression getArgument() {
        return (Expression) getValue();
    }

    protected static boolean isIdentifier(Expression expression) {
        return expression instanceof ScopedPropertyStore;
    }

    /** The field the argument names. */
    public String getIdentifier() {
        return ((ScopedPropertyStore) getArgument()).getName();
    }

    public abstract String functionName();

    /** The $group accumulator, e.g. {"$sum": 1}. */
    public abstract Document toDocument();

    /** The $group field holding the result, e.g. count_all or avg_price. */
    public String getFieldName() {
        String argument = getArgument() instanceof ScopedPropertyStore ? getIdentifier() : "all";
        return functionName().toLowerCase() + "_" + argument.replaceAll("[^A-Za-z0-9_]", "_");
    }

    @Override
    public void accept(ExprTreeVisitor visitor) {
        visitor.visitAggregate(this);
    }

    @Override
    public Object toBson(QueryContext context) {
        return "$" + getFieldName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Aggregate && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return functionName() + "(" + getArgument() + ")";
    }
}
