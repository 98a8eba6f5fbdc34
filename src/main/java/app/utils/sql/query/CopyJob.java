package app.utils.sql.query;

import app.utils.sql.query.parser.SqlQueryParser.ResultColumnContext;
import app.utils.sql.query.parser.SqlQueryParser.SelectClauseContext;

/**
 * Reads the SELECT list into the output columns, in order: output name to the expression that
 * gives it. A plain column keeps its field name; anything else is named by its alias or, without
 * one, by its SQL text.
 */
public class CopyJob extends ExpressionVisitor {
    /** Set for the second pass over an aggregated query's SELECT list. */
    private boolean aggregated;
    /** Whether string comparisons in the SELECT list ignore case. */
    private final boolean caseInsensitive;

    public CopyJob(String query) {
        super(query);
        this.caseInsensitive = false;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public void setAggregated(boolean aggregated) {
        this.aggregated = aggregated;
    }

    @Override
    public Object visitSelectClause(SelectClauseContext ctx) {
        Condition columns = new Condition();
        for (ResultColumnContext column : ctx.resultColumn()) {
            if (column.operand() == null) {
                // * or table.*
                if (aggregated) {
                    throw new ExpressionException(this, column, "* cannot be selected together with aggregate functions");
                }
                columns.put(new ConditionEntry("*"), new StarExpr());
                continue;
            }
            Expr expr = (Expr) visit(column.operand());
            String alias = null;
            if (column.columnAlias() != null) {
                alias = column.columnAlias().name() != null
                        ? ((ScopedPropertyStore) visit(column.columnAlias().name())).getName()
                        : unquote(column.columnAlias().getText());
            }
            if (alias == null && Expr.isIdentifier(expr)) {
                columns.put(FieldRefBase.named(((ScopedPropertyStore) expr).getName()), expr);
            } else {
                String name = alias != null ? alias : column.operand().getText();
                // MongoDB field names cannot hold dots or start with $.
                columns.put(new ConditionEntry(name.replace('.', '_').replaceFirst("^\\$", "_")), expr);
            }
        }
        return columns;
    }

    private static String unquote(String literal) {
        String quote = literal.substring(0, 1);
        return literal.substring(1, literal.length() - 1).replace(quote + quote, quote);
    }
}
