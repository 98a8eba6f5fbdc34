package app.utils.sql.query;

import java.util.HashSet;
import java.util.Set;

/**
 * Walks the expression of one clause and hands every field name in it to addIdentifier.
 * Field names must say which table they belong to.
 */
public abstract class ClauseBase extends ExprTreeVisitor {
    private final QueryContext context;

    protected ClauseBase(QueryContext context) {
        this.context = context;
    }

    protected abstract String keyword();

    abstract void addIdentifier(ScopedPropertyStore identifier);

    protected JoinClause owner() {
        return context.owner();
    }

    /** Checks that the name is qualified with a table or alias of the query. */
    protected void register(ScopedPropertyStore identifier) {
        String table = identifier.getTable();
        if (table == null || context.table(table) == null) {
            throw new IllegalArgumentException("column " + identifier + " in " + keyword()
                    + " must be qualified with the name or alias of a table of the query");
        }
    }

    /** The names that belong to tables joined only after the owner, which it cannot use. */
    protected Set<ScopedPropertyStore> findRemoved(Set<ScopedPropertyStore> identifiers) {
        Set<ScopedPropertyStore> removed = new HashSet<>();
        for (ScopedPropertyStore identifier : identifiers) {
            if (!context.isJoinedBy(context.table(identifier.getTable()))) {
                removed.add(identifier);
            }
        }
        return removed;
    }

    @Override
    void visitValue(Value value) {
        // constants name no field
    }

    @Override
    void visitIdentifier(ScopedPropertyStore identifier) {
        addIdentifier(identifier);
    }

    @Override
    void visitAggregate(Aggregate aggregate) {
        throw new IllegalArgumentException("aggregate functions are not allowed in " + keyword());
    }

    @Override
    void visitFunctionCall(FunctionCall call) {
        call.getArgs().accept(this);
    }

    @Override
    void visitJoin(JoinClause table) {
        // a table names no field of its own
    }

    @Override
    void visitListStart(ExprList list) {
    }

    @Override
    void visitItem(Expression expression) {
        if (expression != null) {
            expression.accept(this);
        }
    }

    @Override
    void visitListEnd(ExprList list) {
    }

    @Override
    void visitConditionStart(Condition condition) {
    }

    /** A field key names a field too; operator keys only carry their value. */
    @Override
    void visitEntry(ConditionEntry conditionEntry, Expression value) {
        if (conditionEntry instanceof FieldRefBase && value instanceof Expr) {
            ((FieldRefBase) conditionEntry).accept(this, (Expr) value);
        } else if (value != null) {
            value.accept(this);
        }
    }

    @Override
    void visitConditionEnd(Condition condition) {
    }

    @Override
    void visitJoinEntry(JoinEntry entry, Expression value) {
        visitKey(entry, value);
    }

    @Override
    void visitOrderEntry(OrderEntry entry, Expression value) {
        visitKey(entry, value);
    }

    @Override
    void visitGroupEntry(NamedFieldRef entry, Expression value) {
        visitKey(entry, value);
    }

    private void visitKey(FieldRefBase key, Expression value) {
        addIdentifier(new ScopedPropertyStore(key.getName()));
        if (value != null) {
            value.accept(this);
        }
    }
}
