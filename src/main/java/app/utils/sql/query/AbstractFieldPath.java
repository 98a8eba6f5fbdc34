package app.utils.sql.query;

/**
 * Several conditions on one field path held as one: {path: {$gt: 1, $lt: 5}}.
 */
public abstract class AbstractFieldPath extends Condition {

    /**
     * The operators of every stage are merged under the key; a later stage with the same
     * operator replaces an earlier one.
     */
    protected void addStage(FieldRefBase key, ExprList stages) {
        Condition merged = new Condition();
        for (Expr stage : stages) {
            if (stage instanceof Condition) {
                for (java.util.Map.Entry<ConditionEntry, Expression> entry : ((Condition) stage).entrySet()) {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
        }
        put(key, merged);
    }
}
