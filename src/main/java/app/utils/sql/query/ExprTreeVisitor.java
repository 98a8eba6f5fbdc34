package app.utils.sql.query;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Base for walkers over query expressions; list and condition nodes are walked here as start, one
 * call per item or entry in iteration order, then end.
 */
public abstract class ExprTreeVisitor {
    /**
     * Called by expression types that have no matching visit method, so a visitor never silently
     * skips a node it does not know.
     */
    void unsupported(Expression expression)  {
        throw new NotImplementedException(expression.getClass().getSimpleName() +
                " is not expected by ExprTreeVisitor, its accept() must be overridden");
    }

    abstract void visitValue(Value value);

    abstract void visitIdentifier(ScopedPropertyStore identifier);

    abstract void visitAggregate(Aggregate aggregate);

    abstract void visitFunctionCall(FunctionCall call);

    abstract void visitJoin(JoinClause table);

    /**
     * Start and end are always called, even for an empty list, so a subclass can emit brackets
     * around zero items.
     */
    void visitAll(ExprList list) {
        visitListStart(list);
        for (Expression expression : list) {
            visitItem(expression);
        }
        visitListEnd(list);
    }

    abstract void visitListStart(ExprList list);

    abstract void visitItem(Expression expression);

    abstract void visitListEnd(ExprList list);

    /**
     * Entries arrive in the condition's own iteration order; visitConditionEnd runs even when
     * there are none.
     */
    void visitCondition(Condition condition) {
        visitConditionStart(condition);
        for (Map.Entry<ConditionEntry, Expression> entry : condition.entrySet()) {
            visitEntry(entry.getKey(), entry.getValue());
        }
        visitConditionEnd(condition);
    }

    abstract void visitConditionStart(Condition condition);
    abstract void visitEntry(ConditionEntry conditionEntry, Expression value);
    abstract void visitConditionEnd(Condition condition);
    abstract void visitJoinEntry(JoinEntry entry, Expression value);
    abstract void visitOrderEntry(OrderEntry entry, Expression value);
    abstract void visitGroupEntry(NamedFieldRef entry, Expression value);
}
