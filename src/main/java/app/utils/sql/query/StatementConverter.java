/*
 * Parses one SQL statement and converts it into a Query, accepting only a single SELECT with a
 * FROM clause and no WITH clause. convert gives the lexer and the parser one shared error listener
 * that throws on the first problem, then visits the statement with a new converter. The visit
 * overrides route each statement kind to a convert method, and every kind other than SELECT throws
 * UnsupportedStatementException. For a SELECT, convertSelect applies the outer ORDER BY and LIMIT,
 * and the core is filled clause by clause in convertSelectBody through helper visitors built once
 * per converter. Exceptions raised while a clause is built are rethrown through convertError at
 * the enclosing node.
 */
package app.utils.sql.query;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.apache.commons.math3.util.Pair;

import app.utils.sql.query.parser.SqlQueryLexer;
import app.utils.sql.query.parser.SqlQueryParser;
import app.utils.sql.query.parser.SqlQueryParser.StatementContext;
import app.utils.sql.query.parser.SqlQueryParser.AlterTableContext;
import app.utils.sql.query.parser.SqlQueryParser.AnalyzeContext;
import app.utils.sql.query.parser.SqlQueryParser.AttachContext;
import app.utils.sql.query.parser.SqlQueryParser.BeginContext;
import app.utils.sql.query.parser.SqlQueryParser.CommitContext;
import app.utils.sql.query.parser.SqlQueryParser.CreateIndexContext;
import app.utils.sql.query.parser.SqlQueryParser.CreateTableContext;
import app.utils.sql.query.parser.SqlQueryParser.CreateTriggerContext;
import app.utils.sql.query.parser.SqlQueryParser.CreateViewContext;
import app.utils.sql.query.parser.SqlQueryParser.CreateVirtualTableContext;
import app.utils.sql.query.parser.SqlQueryParser.DeleteLimitedContext;
import app.utils.sql.query.parser.SqlQueryParser.DeleteContext;
import app.utils.sql.query.parser.SqlQueryParser.DetachContext;
import app.utils.sql.query.parser.SqlQueryParser.DropIndexContext;
import app.utils.sql.query.parser.SqlQueryParser.DropTableContext;
import app.utils.sql.query.parser.SqlQueryParser.DropTriggerContext;
import app.utils.sql.query.parser.SqlQueryParser.DropViewContext;
import app.utils.sql.query.parser.SqlQueryParser.FromClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.GroupByClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.HavingClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.InsertContext;
import app.utils.sql.query.parser.SqlQueryParser.ReindexContext;
import app.utils.sql.query.parser.SqlQueryParser.VacuumContext;
import app.utils.sql.query.parser.SqlQueryParser.UpdateContext;
import app.utils.sql.query.parser.SqlQueryParser.SelectClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.SelectContext;
import app.utils.sql.query.parser.SqlQueryParser.SelectCoreContext;
import app.utils.sql.query.parser.SqlQueryParser.ReleaseContext;
import app.utils.sql.query.parser.SqlQueryParser.OrderByClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.SavepointContext;
import app.utils.sql.query.parser.SqlQueryParser.LimitClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.UpdateLimitedContext;
import app.utils.sql.query.parser.SqlQueryParser.WhereClauseContext;
import app.utils.sql.query.parser.SqlQueryParser.PragmaContext;
import app.utils.sql.query.parser.SqlQueryParser.RollbackContext;

public class StatementConverter extends BaseVisitor {
    /**
     * Helper visitors, one per clause kind, are built once from the same SQL text in the
     * constructor and reused for every clause of that kind.
     */
    private FromVisitor fromVisitor;
    private ExpressionVisitor expressionVisitor;
    /**
     * Converts the select list, and converts it a second time in aggregate mode when the query is
     * aggregated; this class sets its aggregated flag but never resets it.
     */
    private CopyJob whereVisitor;
    private OrderVisitor orderVisitor;
    private LimitVisitor limitVisitor;
    /**
     * Converts both the GROUP BY clause and its HAVING clause.
     */
    private GroupByVisitor joinVisitor;

    StatementConverter(String sql) {
        super(sql);

        fromVisitor = new FromVisitor(sql);
        expressionVisitor = new ExpressionVisitor(sql);
        whereVisitor = new CopyJob(sql);
        orderVisitor = new OrderVisitor(sql);
        limitVisitor = new LimitVisitor(sql);
        joinVisitor = new GroupByVisitor(sql);
    }

    /**
     * Parses one SQL statement and converts it. A syntax error is reported as a
     * SqlSyntaxException at the token where the text stops making sense.
     */
    public static Query convert(String sql) {
        SqlQueryLexer lexer = new SqlQueryLexer(CharStreams.fromString(sql));
        SqlQueryParser parser = new SqlQueryParser(new CommonTokenStream(lexer));
        // One listener serves both lexer and parser and turns the first syntax error into a
        // SqlSyntaxException, so parsing stops there instead of recovering.
        BaseErrorListener errors = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int column,
                    String message, RecognitionException e) {
                // The parser lists every token it could take; past a few that helps nobody.
                int expecting = message.indexOf(" expecting {");
                // Truncation happens only when the expecting list starts after the first character
                // and runs on past 80 characters: a message whose first 30 characters are followed
                // by a 120-character expecting tail keeps just those 30 characters.
                if (expecting > 0 && message.length() - expecting > 80) {
                    message = message.substring(0, expecting);
                }
                if (offendingSymbol instanceof Token) {
                    throw new SqlSyntaxException(sql, (Token) offendingSymbol, message, e);
                }
                // A symbol that is not a Token, such as the null symbol of a lexer error, gets a
                // synthetic token at the reported line and column, whose start index is that
                // line's offset plus the column.
                throw new SqlSyntaxException(sql, new CommonToken(Token.INVALID_TYPE) {
                    {
                        setLine(line);
                        setCharPositionInLine(column);
                        setStartIndex(lineStart(sql, line) + column);
                    }
                }, message, e);
            }
        };
        // The default console listeners are removed first, so errors are reported only by
        // throwing.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errors);
        parser.removeErrorListeners();
        parser.addErrorListener(errors);
        // statement() parses the input; only its sqlStatement child is converted, by a new
        // converter with its own set of helper visitors.
        StatementContext statement = parser.statement();
        return (Query) new StatementConverter(sql).visit(statement.sqlStatement());
    }

    private static int lineStart(String text, int line) {
        int offset = 0;
        for (int i = 1; i < line && offset >= 0; i++) {
            offset = text.indexOf('\n', offset) + 1;
        }
        return Math.max(offset, 0);
    }

    private void applyLimit(Query query, LimitClauseContext limit) {
        if (limit == null) {
            return;
        }
        // The pair holds the limit first and the offset second; a null half leaves that setting on
        // the query untouched.
        Pair<Long, Long> lo = limitVisitor.visitLimit(limit);
        if (lo.getFirst() != null) {
            query.setLimit(lo.getFirst());
        }
        if (lo.getSecond() != null) {
            query.setOffset(lo.getSecond());
        }
    }

    private void applyWhere(Query query, WhereClauseContext where) {
        if (where == null) {
            return;
        }
        // WHERE goes through the plain expressionVisitor, whereas the select list uses
        // whereVisitor.
        query.setWhere((Expression) expressionVisitor.visit(where));
    }

    /**
     * A missing ORDER BY clause leaves any order already on the query unchanged.
     */
    private void applyOrderBy(Query query, OrderByClauseContext orderBy) {
        if (orderBy == null) {
            return;
        }
        query.setOrderBy((Expression) orderVisitor.visit(orderBy));
    }

    public Query convertSelect(SelectContext select) {
        Object withClause = select.withClause();

        // WITH is reported as a syntax error, while a compound SELECT is reported as an
        // unsupported statement.
        if (withClause != null) {
            throw new SqlSyntaxException(this, select, "WITH clause is not supported");
        }

        // Only a single core is converted; two or more cores, as in a UNION, are rejected.
        if (select.selectCore().size() > 1) {
            throw new UnsupportedStatementException(this, select, "Compound SELECT");
        }

        try {
            // The core is converted first and then copied into a new Query tied to this statement,
            // so ORDER BY and LIMIT, which follow all cores, apply to the outer query.
            Query query = new Query((Query) visit(select.selectCore(0)), sql, select);

            // A LIMIT clause absent from the SELECT leaves any limit and offset the copied core
            // carries unchanged.
            applyLimit(query, select.limitClause());
            applyOrderBy(query, select.orderByClause());

            return query;
        } catch (Exception e) {
            // Failures from the core, from LIMIT or from ORDER BY are rethrown through
            // convertError at the SELECT node.
            throw convertError(select, e);
        }
    }

    /**
     * Body of a SELECT core; the caller has already checked that a FROM clause exists.
     */
    private Query convertSelectBody(ParserRuleContext ctx,
                                    FromClauseContext fromClause,
                                    WhereClauseContext whereClause,
                                    boolean distinct,
                                    GroupByClauseContext groupByClause,
                                    SelectClauseContext selectClause)
    {
        try {
            Query query = new Query(sql, ctx);

            // The FROM visitor returns one JoinClause per table, first table first, and the list
            // is stored on the query as an ExprList.
            List<JoinClause> exprs = (List) fromVisitor.visit(fromClause);
            query.setFrom(new ExprList(exprs));

            if (selectClause != null) {
                // The select list is converted once normally, and isAggregated is checked only
                // after that selection is set.
                query.setSelection((Expression) whereVisitor.visit(selectClause));

                if (query.isAggregated()) {
                    // When aggregated, whereVisitor is switched to aggregate mode and the same
                    // select clause is visited a second time to produce the aggregate selection,
                    // while the plain selection remains set as well.
                    whereVisitor.setAggregated(query.isAggregated());
                    query.setAggregateSelection((Expression) whereVisitor.visit(selectClause));
                }
            }

            if (groupByClause != null) {
                query.setGroupBy((Expression) joinVisitor.visit(groupByClause));
                // HAVING is read from inside the GROUP BY clause, so it is converted only when
                // GROUP BY is present.
                HavingClauseContext havingClause = groupByClause.havingClause();

                if (havingClause != null) {
                    query.setHaving((Expression) joinVisitor.visit(havingClause));
                }
            }

            // DISTINCT and WHERE are applied last; WHERE is skipped when the core has none.
            query.setDistinct(distinct);
            applyWhere(query, whereClause);

            return query;
        } catch (Exception e) {
            // Any failure in this core is rethrown through convertError at the core's node.
            throw convertError(ctx, e);
        }
    }

    public Query convertSelectCore(SelectCoreContext selectCore) {
        // A core without FROM, such as SELECT 1, is rejected before any clause is converted.
        if (selectCore.fromClause() == null) {
            throw new SqlSyntaxException(this, selectCore, "FROM clause must be present");
        }
        return convertSelectBody(selectCore, selectCore.fromClause(), selectCore.whereClause(),
                selectCore.distinctKeyword() != null, selectCore.groupByClause(), selectCore.selectClause());
    }

    public Query convertInsert(InsertContext insert) {
        // Every statement kind except SELECT has a convert method that only throws
        // UnsupportedStatementException naming the statement; both UPDATE variants share one name,
        // as do both DELETE variants.
        throw new UnsupportedStatementException(this, insert, "INSERT/REPLACE");
    }

    public Query convertUpdate(UpdateContext update) {
        throw new UnsupportedStatementException(this, update, "UPDATE");
    }

    public Query convertUpdateLimited(UpdateLimitedContext update) {
        throw new UnsupportedStatementException(this, update, "UPDATE");
    }

    public Query convertAlterTable(AlterTableContext create) {
        throw new UnsupportedStatementException(this, create, "ALTER TABLE");
    }

    public Query convertCreateIndex(CreateIndexContext create) {
        throw new UnsupportedStatementException(this, create, "CREATE INDEX");
    }

    public Query convertCreateTable(CreateTableContext create) {
        throw new UnsupportedStatementException(this, create, "CREATE TABLE");
    }

    public Query convertCreateTrigger(CreateTriggerContext create) {
        throw new UnsupportedStatementException(this, create, "CREATE TRIGGER");
    }

    public Query convertCreateView(CreateViewContext create) {
        throw new UnsupportedStatementException(this, create, "CREATE VIEW");
    }

    public Query convertDelete(DeleteContext delete) {
        throw new UnsupportedStatementException(this, delete, "DELETE");
    }

    public Query convertDeleteLimited(DeleteLimitedContext delete) {
        throw new UnsupportedStatementException(this, delete, "DELETE");
    }

    public Query convertDropIndex(DropIndexContext create) {
        throw new UnsupportedStatementException(this, create, "DROP INDEX");
    }

    public Query convertDropTable(DropTableContext create) {
        throw new UnsupportedStatementException(this, create, "DROP TABLE");
    }

    public Query convertDropTrigger(DropTriggerContext create) {
        throw new UnsupportedStatementException(this, create, "DROP TRIGGER");
    }

    public Query convertDropView(DropViewContext create) {
        throw new UnsupportedStatementException(this, create, "DROP VIEW");
    }

    public Query convertReindex(ReindexContext reindex) {
        throw new UnsupportedStatementException(this, reindex, "REINDEX");
    }

    public Query convertRollback(RollbackContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "ROLLBACK");
    }

    public Query convertSavepoint(SavepointContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "SAVEPOINT");
    }

    public Query convertPragma(PragmaContext pragma) {
        throw new UnsupportedStatementException(this, pragma, "PRAGMA");
    }

    public Query convertRelease(ReleaseContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "RELEASE");
    }

    public Query convertVacuum(VacuumContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "VACUUM");
    }

    public Query convertAnalyze(AnalyzeContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "ANALYZE");
    }

    public Query convertCommit(CommitContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "COMMIT/END");
    }

    public Query convertCreateVirtualTable(CreateVirtualTableContext stmt) {
        throw new UnsupportedStatementException(this, stmt, "CREATE VIRTUAL TABLE");
    }

    public Query convertDetach(DetachContext detach) {
        throw new UnsupportedStatementException(this, detach, "DETACH");
    }

    public Query convertAttach(AttachContext attach) {
        throw new UnsupportedStatementException(this, attach, "ATTACH");
    }

    public Query convertBegin(BeginContext begin) {
        throw new UnsupportedStatementException(this, begin, "BEGIN");
    }

    @Override
    public Object visitReindex(ReindexContext ctx) {
        return convertReindex(ctx);
    }

    @Override
    public Object visitUpdateLimited(UpdateLimitedContext ctx) {
        return convertUpdateLimited(ctx);
    }

    @Override
    public Object visitUpdate(UpdateContext ctx) {
        return convertUpdate(ctx);
    }

    @Override
    public Object visitSelectCore(SelectCoreContext ctx) {
        return convertSelectCore(ctx);
    }

    @Override
    public Object visitSelect(SelectContext ctx) {
        return convertSelect(ctx);
    }

    @Override
    public Object visitSavepoint(SavepointContext ctx) {
        return convertSavepoint(ctx);
    }

    @Override
    public Object visitRollback(RollbackContext ctx) {
        return convertRollback(ctx);
    }

    @Override
    public Object visitRelease(ReleaseContext ctx) {
        return convertRelease(ctx);
    }

    @Override
    public Object visitVacuum(VacuumContext ctx) {
        return convertVacuum(ctx);
    }

    @Override
    public Object visitPragma(PragmaContext ctx) {
        return convertPragma(ctx);
    }

    @Override
    public Object visitInsert(InsertContext ctx) {
        return convertInsert(ctx);
    }

    @Override
    public Object visitDropView(DropViewContext ctx) {
        return convertDropView(ctx);
    }

    @Override
    public Object visitDropTrigger(DropTriggerContext ctx) {
        return convertDropTrigger(ctx);
    }

    @Override
    public Object visitDropTable(DropTableContext ctx) {
        return convertDropTable(ctx);
    }

    @Override
    public Object visitDropIndex(DropIndexContext ctx) {
        return convertDropIndex(ctx);
    }

    @Override
    public Object visitDetach(DetachContext ctx) {
        return convertDetach(ctx);
    }

    @Override
    public Object visitDeleteLimited(DeleteLimitedContext ctx) {
        return convertDeleteLimited(ctx);
    }

    @Override
    public Object visitDelete(DeleteContext ctx) {
        return convertDelete(ctx);
    }

    @Override
    public Object visitCreateVirtualTable(CreateVirtualTableContext ctx) {
        return convertCreateVirtualTable(ctx);
    }

    @Override
    public Object visitCreateView(CreateViewContext ctx) {
        return convertCreateView(ctx);
    }

    @Override
    public Object visitCreateTrigger(CreateTriggerContext ctx) {
        return convertCreateTrigger(ctx);
    }

    @Override
    public Object visitCreateTable(CreateTableContext ctx) {
        return convertCreateTable(ctx);
    }

    @Override
    public Object visitCreateIndex(CreateIndexContext ctx) {
        return convertCreateIndex(ctx);
    }

    @Override
    public Object visitCommit(CommitContext ctx) {
        return convertCommit(ctx);
    }

    @Override
    public Object visitBegin(BeginContext ctx) {
        return convertBegin(ctx);
    }

    @Override
    public Object visitAttach(AttachContext ctx) {
        return convertAttach(ctx);
    }

    @Override
    public Object visitAnalyze(AnalyzeContext ctx) {
        return convertAnalyze(ctx);
    }

    @Override
    public Object visitAlterTable(AlterTableContext ctx) {
        return convertAlterTable(ctx);
    }

}
