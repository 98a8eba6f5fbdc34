package app.utils.sql.query;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

/**
 * A MongoDB operator document under construction: keys (fields or operators) in the order they
 * were added, each with its value.
 */
public class Condition extends OpExpr {

    public Condition() {
        super(new LinkedHashMap<ConditionEntry, Expression>());
    }

    public Condition(ConditionEntry key, Expression value) {
        this();
        put(key, value);
    }

    @SuppressWarnings("unchecked")
    private Map<ConditionEntry, Expression> entries() {
        return (Map<ConditionEntry, Expression>) getValue();
    }

    public Condition put(ConditionEntry key, Expression value) {
        entries().put(key, value);
        return this;
    }

    public Expression get(ConditionEntry key) {
        return entries().get(key);
    }

    public boolean isEmpty() {
        return entries().isEmpty();
    }

    public Set<Map.Entry<ConditionEntry, Expression>> entrySet() {
        return entries().entrySet();
    }

    @Override
    public void accept(ExprTreeVisitor visitor) {
        visitor.visitCondition(this);
    }

    @Override
    public Document toBson(QueryContext context) {
        Document document = new Document();
        for (Map.Entry<ConditionEntry, Expression> entry : entrySet()) {
            Expression value = entry.getValue();
            document.append(entry.getKey().key(context), value == null ? null : value.toBson(context));
        }
        return document;
    }

    @Override
    public String toString() {
        return entries().toString();
    }
}
