/*
 * Turns the FROM clause of a parsed SELECT into a list of JoinClause entries, one per table, in
 * source order. The first table becomes a CROSS entry with no condition, and each later table
 * carries the join type and ON condition written before it. Table names and aliases are resolved
 * through a fresh ExpressionVisitor, and clauses with no MongoDB counterpart raise
 * UnsupportedClauseException. List results from child nodes are concatenated through the
 * aggregateResult override.
 */
package app.utils.sql.query;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import app.utils.sql.query.parser.SqlQueryParser.TableRefContext;
import app.utils.sql.query.parser.SqlQueryParser.JoinOperatorContext;
import app.utils.sql.query.parser.SqlQueryParser.JoinListContext;
import app.utils.sql.query.parser.SqlQueryParser.JoinConstraintContext;

public class FromVisitor extends BaseVisitor {
    public FromVisitor(String sql) {
        super(sql);
    }

    /**
     * Rejects INDEXED clauses, table functions and subqueries, then returns a one-element mutable
     * list so convertJoinList can append the later joins to it.
     */
    public List convertTableRef(TableRefContext ref) {
        if (ref.indexedClause() != null) {
            throw new UnsupportedClauseException(sql, ref, "INDEXED clause is not supported");
        }

        if (ref.tableFunction() != null) {
            throw new UnsupportedClauseException(sql, ref, "Table functions are not supported");
        }

        if (ref.select() != null) {
            throw new UnsupportedClauseException(sql, ref, "Nested SELECT statements are not supported");
        }

        // The name is visited as an expression, which applies the reserved-word check; a result
        // other than a ScopedPropertyStore is reported as a plain RuntimeException rather than a
        // clause error.
        Expression expression = (Expression) new ExpressionVisitor(sql).visit(ref.tableName());
        if (!(expression instanceof ScopedPropertyStore)) {
            throw new RuntimeException("unexpected result for table name parsing: " + expression);
        }

        String name = ((ScopedPropertyStore) expression).getIdentifier();
        String alias = null;

        if (ref.tableAlias() != null) {
            expression = (Expression) new ExpressionVisitor(sql).visit(ref.tableAlias());
            if (!(expression instanceof ScopedPropertyStore)) {
                throw new RuntimeException("unexpected result for table alias parsing: " + expression);
            }
            alias = ((ScopedPropertyStore) expression).getIdentifier();
        }

        return Lists.newArrayList(new JoinClause(JoinType.CROSS, name, alias, null));
    }

    public List convertJoinList(JoinListContext list) {
        List refs = convertTableRef(list.tableRef(0));

        // children are the first table followed by (operator, table, constraint) triples
        int joins = (list.getChildCount() - 1) / 3;
        assert (list.getChildCount() - 1) % 3 == 0;

        // For a INNER JOIN b ON c LEFT JOIN d ON e there are 7 children, giving 2 iterations;
        // operator and constraint share the loop index, and the table index is one higher because
        // of the leading table.
        for (int index = 0; index < joins; ++index) {
            JoinOperatorContext op = list.joinOperator(index);

            if (op.naturalKeyword() != null) {
                throw new UnsupportedClauseException(this.sql, op, "NATURAL JOIN is not possible without a schema");
            }

            // LEFT is checked first, then INNER, then CROSS; an operator with none of these
            // keywords is rejected.
            JoinType joinType = op.leftKeyword() != null ? JoinType.LEFT :
                    op.innerKeyword() != null ? JoinType.INNER :
                            op.crossKeyword() != null ? JoinType.CROSS : null;

            if (joinType == null) {
                throw new UnsupportedClauseException(this.sql, op, "type of JOIN must be specified (INNER, LEFT or CROSS)");
            }

            JoinClause tableRef = (JoinClause) convertTableRef(list.tableRef(index + 1)).get(0);

            assert tableRef.getOnCondition() == null;

            Expression condition = null;

            JoinConstraintContext constraint = list.joinConstraint(index);
            // An ON expression is refused on a CROSS join and must otherwise yield a Condition;
            // without ON the condition stays null.
            if (constraint.onExpression() != null) {
                if (joinType == JoinType.CROSS) {
                    throw new UnsupportedClauseException(this.sql, op, "CROSS JOIN does not require an ON expression");
                }

                condition = (Expression) new ExpressionVisitor(sql)
                        .visit(constraint.onExpression());
                if (!(condition instanceof Condition)) {
                    throw new UnsupportedClauseException(this.sql, constraint, "JOIN constraint must be an expression, not a constant value");
                }
            }

            // A new clause is built from the converted table's name and alias, because
            // convertTableRef always returns a CROSS entry with no condition.
            refs.add(new JoinClause(joinType, tableRef.getName(), tableRef.getAlias(), (Condition) condition));
        }

        return refs;
    }

    @Override
    protected Object aggregateResult(Object aggregate, Object nextResult) {
        return appendList((List) aggregate, (List) nextResult);
    }


    protected List appendList(List list, List fragment) {
        if (fragment != null) {
            list.addAll(fragment);
        }
        return list;
    }

    protected List emptyList() {
        return new ArrayList();
    }

    @Override
    protected Object defaultResult() {
        return emptyList();
    }

    @Override
    public Object visitJoinList(JoinListContext ctx) {
        return convertJoinList(ctx);
    }

    @Override
    public Object visitTableRef(TableRefContext ctx) {
        return convertTableRef(ctx);
    }
}
