package app.utils.sql.query;

/**
 * field BETWEEN low AND high, both ends included: {field: {$gte: low, $lte: high}}.
 */
public class BetweenExpr extends Condition {

    public BetweenExpr(Expr field, Expr low, Expr high, boolean caseInsensitive) {
        if (!isField(field) || !isConstant(low) || !isConstant(high)) {
            throw new IllegalArgumentException("BETWEEN needs a column and two constant values");
        }
        // Case matters for ordering comparisons, so caseInsensitive has nothing to change here.
        put(fieldKey(field), new Condition(new ConditionEntry("$gte"), low).put(new ConditionEntry("$lte"), high));
    }

    /** NOT BETWEEN. */
    public Expr negated() {
        return OpExpr.create("$not", this);
    }
}
