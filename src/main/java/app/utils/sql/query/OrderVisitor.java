package app.utils.sql.query;

import app.utils.sql.query.parser.SqlQueryParser.OrderByClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.OrderingTermContext;

/**
 * Reads ORDER BY into a sort document: each column with 1, or -1 for DESC.
 */
public class OrderVisitor extends ExpressionVisitor {

    public OrderVisitor(String query) {
        super(query);
    }

    @Override
    public Object visitOrderByClause(OrderByClauseContext ctx) {
        Condition sort = new Condition();
        for (OrderingTermContext term : ctx.orderingTerm()) {
            Expr expr = (Expr) visit(term.operand());
            String name;
            if (Expr.isIdentifier(expr)) {
                name = ((ScopedPropertyStore) expr).getName();
            } else if (expr instanceof Aggregate) {
                name = ((Aggregate) expr).getFieldName();
            } else {
                throw new ExpressionException(this, term, "ORDER BY accepts column names and aggregate functions only");
            }
            sort.put(new OrderEntry(name), ConstantExpr.of(term.DESC() != null ? -1 : 1));
        }
        return sort;
    }
}
