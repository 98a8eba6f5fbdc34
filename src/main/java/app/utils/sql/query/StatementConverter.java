package app.utils.sql.query;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;

import app.utils.sql.query.parser.AlterTableStatement;
import app.utils.sql.query.parser.AnalyzeStatement;
import app.utils.sql.query.parser.AttachStatement;
import app.utils.sql.query.parser.BeginStatement;
import app.utils.sql.query.parser.CommitStatement;
import app.utils.sql.query.parser.CompoundSelect;
import app.utils.sql.query.parser.CreateIndexStatement;
import app.utils.sql.query.parser.CreateTableStatement;
import app.utils.sql.query.parser.CreateTriggerStatement;
import app.utils.sql.query.parser.CreateViewStatement;
import app.utils.sql.query.parser.CreateVirtualTableStatement;
import app.utils.sql.query.parser.DeleteLimitedStatement;
import app.utils.sql.query.parser.DeleteStatement;
import app.utils.sql.query.parser.DetachStatement;
import app.utils.sql.query.parser.DropIndexStatement;
import app.utils.sql.query.parser.DropTableStatement;
import app.utils.sql.query.parser.DropTriggerStatement;
import app.utils.sql.query.parser.DropViewStatement;
import app.utils.sql.query.parser.FromClause;
import app.utils.sql.query.parser.GroupByClause;
import app.utils.sql.query.parser.HavingClause;
import app.utils.sql.query.parser.InsertStatement;
import app.utils.sql.query.parser.SelectFrom;
import app.utils.sql.query.parser.ReindexStatement;
import app.utils.sql.query.parser.VacuumStatement;
import app.utils.sql.query.parser.UpdateStatement;
import app.utils.sql.query.parser.SelectClause;
import app.utils.sql.query.parser.SelectCompound;
import app.utils.sql.query.parser.SelectStatement;
import app.utils.sql.query.parser.SelectCore;
import app.utils.sql.query.parser.SelectJoin;
import app.utils.sql.query.parser.ReleaseStatement;
import app.utils.sql.query.parser.OrderByClause;
import app.utils.sql.query.parser.SavepointStatement;
import app.utils.sql.query.parser.LimitClause;
import app.utils.sql.query.parser.UpdateLimitedStatement;
import app.utils.sql.query.parser.WhereClause;
import app.utils.sql.query.parser.PragmaStatement;
import app.utils.sql.query.parser.RollbackStatement;

/**
 * Turns a parsed SQL statement into a Query; only single SELECT forms are converted, every other
 * statement kind throws UnsupportedStatementException.
 */
public class StatementConverter extends BaseVisitor {
    private FromVisitor fromVisitor;
    private ExpressionBuilder expressionVisitor;
    private CopyJob whereVisitor;
    private OrderVisitor orderVisitor;
    private LimitVisitor limitVisitor;
    private GroupByVisitor joinVisitor;

    /**
     * Each clause has its own visitor, all built over the same SQL text so errors can point into
     * it.
     */
    StatementConverter(String sql) {
        super(sql);

        fromVisitor = new FromVisitor(sql);
        expressionVisitor = new ExpressionBuilder(sql);
        whereVisitor = new CopyJob(sql);
        orderVisitor = new OrderVisitor(sql);
        limitVisitor = new LimitVisitor(sql);
        joinVisitor = new GroupByVisitor(sql);
    }

    /**
     * A missing LIMIT clause leaves the query untouched; each half of the pair is applied only
     * when present, so LIMIT without OFFSET keeps any existing offset.
     */
    private void applyLimit(Query query, LimitClause limit) {
        if (limit == null) {
            return;
        }
        Pair<Long, Long> lo = limitVisitor.visitLimit(limit);
        if (lo.getFirst() != null) {
            query.setLimit(lo.getFirst());
        }
        if (lo.getSecond() != null) {
            query.setOffset(lo.getSecond());
        }
    }

    /**
     * A missing WHERE clause leaves any condition already on the query unchanged.
     */
    private void applyWhere(Query query, WhereClause where) {
        if (where == null) {
            return;
        }
        query.setWhere((Expression) expressionVisitor.visit(where));
    }

    /**
     * WITH clauses and any SELECT with more than one core are rejected before conversion starts.
     */
    public Query convertSelect(SelectStatement select) {
        Object withClause = select.withClause();

        if (withClause != null) {
            throw new SqlSyntaxException(this, select, "WITH clause is not supported");
        }

        if (select.selectCoreList().size() > 1) {
            throw new UnsupportedStatementException(this, select, "Compound SELECT");
        }

        try {
            // The core is converted first and then copied into a new Query tied to this statement,
            // so LIMIT and WHERE apply to the outer query.
            Query query = new Query((Query) visit(select.selectCore(0)), sql, select);

            applyLimit(query, select.limitClause());
            applyWhere(query, select.whereClause());

            return query;
        } catch (Exception e) {
            throw convertError(select, e);
        }
    }

    /**
     * Shared body for SELECT cores and SELECT ... FROM forms; the callers have already checked
     * that a FROM clause exists.
     */
    private Query convertSelectBody(ParserRuleContext ctx,
                                    FromClause fromClause,
                                    OrderByClause orderByClause,
                                    boolean distinct,
                                    GroupByClause groupByClause,
                                    SelectClause selectClause)
    {
        try {
            Query query = new Query(sql, ctx);

            // The FROM visitor yields one JoinClause per table, the first one CROSS with no
            // condition.
            List<JoinClause> exprs = (List) fromVisitor.visit(fromClause);
            query.setFrom(new ExprList(exprs));

            if (selectClause != null) {
                // The selection must be set first: isAggregated() is read from the query after it.
                query.setSelection((Expression) whereVisitor.visit(selectClause));

                // For aggregated queries the same SELECT clause is visited a second time with the
                // visitor switched to aggregate mode, giving a separate aggregate selection.
                if (query.isAggregated()) {
                    whereVisitor.setAggregated(query.isAggregated());
                    query.setAggregateSelection((Expression) whereVisitor.visit(selectClause));
                }
            }

            if (groupByClause != null) {
                query.setGroupBy((Expression) joinVisitor.visit(groupByClause));
                // HAVING is read only inside GROUP BY, so a HAVING without GROUP BY is not
                // converted here.
                HavingClause havingClause = groupByClause.havingClause();

                if (havingClause != null) {
                    query.setHaving((Expression) joinVisitor.visit(havingClause));
                }
            }

            query.setDistinct(distinct);
            // ORDER BY is visited even when absent, so the order visitor receives a null clause in
            // that case.
            query.setOrderBy((Expression) orderVisitor.visit(orderByClause));

            return query;
        } catch (Exception e) {
            throw convertError(ctx, e);
        }
    }

    public Query convertSelectCore(SelectCore selectCore) {
        // Tables are required, as a SELECT without FROM has nothing to read from.
        if (selectCore.fromClause() == null) {
            throw new SqlSyntaxException(this, selectCore, "FROM clause must be present");
        }
        return convertSelectBody(selectCore, selectCore.fromClause(), selectCore.orderByClause(),
                selectCore.distinctKeyword() != null, selectCore.groupByClause(), selectCore.selectClause());
    }

    /**
     * Unlike convertSelect, no WITH or core-count check is done here before converting the single
     * core.
     */
    public Query convertSelectJoin(SelectJoin selectJoin) {
        try {
            Query query = new Query((Query) visit(selectJoin.selectCore()), sql, selectJoin);
            applyLimit(query, selectJoin.limitClause());
            applyWhere(query, selectJoin.whereClause());

            return query;
        } catch (Exception e) {
            throw convertError(selectJoin, e);
        }
    }

    /**
     * Only the single-core case is accepted; a real compound with UNION and similar is rejected.
     */
    public Query convertSelectCompound(SelectCompound selectCompound) {
        if (selectCompound.selectCoreList().size() > 1) {
            throw new UnsupportedStatementException(this, selectCompound, "Compound SELECT");
        }

        try {
            Query query = new Query((Query) visit(selectCompound.selectCore(0)), sql, selectCompound);
            applyLimit(query, selectCompound.limitClause());
            applyWhere(query, selectCompound.whereClause());

            return query;
        } catch (Exception e) {
            throw convertError(selectCompound, e);
        }
    }

    public Query convertSelectFrom(SelectFrom selectFrom) {
        if (selectFrom.fromClause() == null) {
            throw new SqlSyntaxException(this, selectFrom, "FROM clause must be present");
        }
        return convertSelectBody(selectFrom, selectFrom.fromClause(), selectFrom.orderByClause(),
                selectFrom.distinctKeyword() != null, selectFrom.groupByClause(), selectFrom.selectClause());
    }

    /**
     * This parse node always stands for a compound query, so it is rejected outright.
     */
    public Query convertCompoundSelect(CompoundSelect selectCompound) {
        throw new UnsupportedStatementException(this, selectCompound, "Compound SELECT");
    }

    public Query convertInsert(InsertStatement insert) {
        throw new UnsupportedStatementException(this, insert, "INSERT/REPLACE");
    }

    public Query convertUpdate(UpdateStatement update) {
        throw new UnsupportedStatementException(this, update, "UPDATE");
    }

    public Query convertMainController(UpdateLimitedStatement update) {
        throw new UnsupportedStatementException(this, update, "UPDATE");
    }

    public Query convertAlterTable(AlterTableStatement create) {
        throw new UnsupportedStatementException(this, create, "ALTER TABLE");
    }

    public Query convertCreateIndex(CreateIndexStatement create) {
        throw new UnsupportedStatementException(this, create, "CREATE INDEX");
    }

    public Query convertCreateTable(CreateTableStatement create) {
        throw new UnsupportedStatementException(this, create, "CREATE TABLE");
    }

    public Query convertCreateTrigger(CreateTriggerStatement create) {
        throw new UnsupportedStatementException(this, create, "CREATE TRIGGER");
    }

    public Query convertCreateView(CreateViewStatement create) {
        throw new UnsupportedStatementException(this, create, "CREATE VIEW");
    }

    public Query convertDelete(DeleteStatement delete) {
        throw new UnsupportedStatementException(this, delete, "DELETE");
    }

    public Query convertDeleteCore(DeleteLimitedStatement delete) {
        throw new UnsupportedStatementException(this, delete, "DELETE");
    }

    public Query convertDropIndex(DropIndexStatement create) {
        throw new UnsupportedStatementException(this, create, "DROP INDEX");
    }

    public Query convertDropTable(DropTableStatement create) {
        throw new UnsupportedStatementException(this, create, "DROP TABLE");
    }

    public Query convertDropTrigger(DropTriggerStatement create) {
        throw new UnsupportedStatementException(this, create, "DROP TRIGGER");
    }

    public Query convertDropView(DropViewStatement create) {
        throw new UnsupportedStatementException(this, create, "DROP VIEW");
    }

    public Query convertReindex(ReindexStatement reindex) {
        throw new UnsupportedStatementException(this, reindex, "REINDEX");
    }

    public Query convertRollback(RollbackStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "ROLLBACK");
    }

    public Query convertSavepoint(SavepointStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "SAVEPOINT");
    }

    public Query convertPragma(PragmaStatement pragma) {
        throw new UnsupportedStatementException(this, pragma, "PRAGMA");
    }

    public Query convertRelease(ReleaseStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "RELEASE");
    }

    public Query convertVacuum(VacuumStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "VACUUM");
    }

    public Query convertAnalyze(AnalyzeStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "ANALYZE");
    }

    public Query convertCommit(CommitStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "COMMIT/END");
    }

    public Query convertCreateVirtualTable(CreateVirtualTableStatement stmt) {
        throw new UnsupportedStatementException(this, stmt, "CREATE VIRTUAL TABLE");
    }

    public Query convertDetach(DetachStatement detach) {
        throw new UnsupportedStatementException(this, detach, "DETACH");
    }

    public Query convertAttach(AttachStatement attach) {
        throw new UnsupportedStatementException(this, attach, "ATTACH");
    }

    public Query convertBegin(BeginStatement begin) {
        throw new UnsupportedStatementException(this, begin, "BEGIN");
    }

    /**
     * The visit overrides only route each parse node to its convert method.
     */
    @Override
    public Object visitSelectFrom(SelectFrom ctx) {
        return convertSelectFrom(ctx);
    }

    @Override
    public Object visitReindex(ReindexStatement ctx) {
        return convertReindex(ctx);
    }

    @Override
    public Object visitMainController(UpdateLimitedStatement ctx) {
        return convertMainController(ctx);
    }

    @Override
    public Object visitUpdate(UpdateStatement ctx) {
        return convertUpdate(ctx);
    }

    @Override
    public Object visitSelectCore(SelectCore ctx) {
        return convertSelectCore(ctx);
    }

    @Override
    public Object visitSelect(SelectStatement ctx) {
        return convertSelect(ctx);
    }

    @Override
    public Object visitSelectJoin(SelectJoin ctx) {
        return convertSelectJoin(ctx);
    }

    @Override
    public Object visitSavepoint(SavepointStatement ctx) {
        return convertSavepoint(ctx);
    }

    @Override
    public Object visitRollback(RollbackStatement ctx) {
        return convertRollback(ctx);
    }

    @Override
    public Object visitRelease(ReleaseStatement ctx) {
        return convertRelease(ctx);
    }

    @Override
    public Object visitVacuum(VacuumStatement ctx) {
        return convertVacuum(ctx);
    }

    @Override
    public Object visitPragma(PragmaStatement ctx) {
        return convertPragma(ctx);
    }

    @Override
    public Object visitInsert(InsertStatement ctx) {
        return convertInsert(ctx);
    }

    @Override
    public Object visitSelectCompound(SelectCompound ctx) {
        return convertSelectCompound(ctx);
    }

    @Override
    public Object visitDropView(DropViewStatement ctx) {
        return convertDropView(ctx);
    }

    @Override
    public Object visitDropTrigger(DropTriggerStatement ctx) {
        return convertDropTrigger(ctx);
    }

    @Override
    public Object visitDropTable(DropTableStatement ctx) {
        return convertDropTable(ctx);
    }

    @Override
    public Object visitDropIndex(DropIndexStatement ctx) {
        return convertDropIndex(ctx);
    }

    @Override
    public Object visitDetach(DetachStatement ctx) {
        return convertDetach(ctx);
    }

    @Override
    public Object visitDeleteCore(DeleteLimitedStatement ctx) {
        return convertDeleteCore(ctx);
    }

    @Override
    public Object visitDelete(DeleteStatement ctx) {
        return convertDelete(ctx);
    }

    @Override
    public Object visitCreateVirtualTable(CreateVirtualTableStatement ctx) {
        return convertCreateVirtualTable(ctx);
    }

    @Override
    public Object visitCreateView(CreateViewStatement ctx) {
        return convertCreateView(ctx);
    }

    @Override
    public Object visitCreateTrigger(CreateTriggerStatement ctx) {
        return convertCreateTrigger(ctx);
    }

    @Override
    public Object visitCreateTable(CreateTableStatement ctx) {
        return convertCreateTable(ctx);
    }

    @Override
    public Object visitCreateIndex(CreateIndexStatement ctx) {
        return convertCreateIndex(ctx);
    }

    @Override
    public Object visitCompoundSelect(CompoundSelect ctx) {
        return convertCompoundSelect(ctx);
    }

    @Override
    public Object visitCommit(CommitStatement ctx) {
        return convertCommit(ctx);
    }

    @Override
    public Object visitBegin(BeginStatement ctx) {
        return convertBegin(ctx);
    }

    @Override
    public Object visitAttach(AttachStatement ctx) {
        return convertAttach(ctx);
    }

    @Override
    public Object visitAnalyze(AnalyzeStatement ctx) {
        return convertAnalyze(ctx);
    }

    @Override
    public Object visitAlterTable(AlterTableStatement ctx) {
        return convertAlterTable(ctx);
    }

}
