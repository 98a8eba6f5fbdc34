package app.utils.sql.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * One converted SELECT: its tables, output columns, condition, grouping, order and paging, and
 * their MongoDB form. A SELECT of plain columns from one table runs as a find; joins, computed or
 * renamed columns, grouping, aggregates and DISTINCT need an aggregation pipeline.
 */
public class Query {
    private final String sql;
    private final ParserRuleContext context;

    private ExprList from;
    private Expression selection;
    private Expression aggregateSelection;
    private Expression where;
    private Expression groupBy;
    private Expression having;
    private boolean distinct;
    private Expression orderBy;
    private Long limit;
    private Long offset;

    public Query(String sql, ParserRuleContext context) {
        this.sql = sql;
        this.context = context;
    }

    /** A copy of another query, tied to an enclosing statement. */
    public Query(Query query, String sql, ParserRuleContext context) {
        this(sql, context);
        this.from = query.from;
        this.selection = query.selection;
        this.aggregateSelection = query.aggregateSelection;
        this.where = query.where;
        this.groupBy = query.groupBy;
        this.having = query.having;
        this.distinct = query.distinct;
        this.orderBy = query.orderBy;
        this.limit = query.limit;
        this.offset = query.offset;
    }

    public void setFrom(ExprList from) {
        this.from = from;
    }

    public void setSelection(Expression selection) {
        this.selection = selection;
    }

    public void setAggregateSelection(Expression aggregateSelection) {
        this.aggregateSelection = aggregateSelection;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    public void setGroupBy(Expression groupBy) {
        this.groupBy = groupBy;
    }

    public void setHaving(Expression having) {
        this.having = having;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setOrderBy(Expression orderBy) {
        this.orderBy = orderBy;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getLimit() {
        return limit;
    }

    public Long getOffset() {
        return offset;
    }

    /** Whether the SELECT list holds an aggregate function. */
    public boolean isAggregated() {
        List<Aggregate> found = new ArrayList<>();
        collectAggregates(selection, found);
        return !found.isEmpty();
    }

    private boolean isGrouped() {
        return isAggregated() || groupBy != null || having != null;
    }

    @SuppressWarnings("unchecked")
    private List<JoinClause> tables() {
        List<JoinClause> tables = new ArrayList<>();
        from.forEach(t -> tables.add((JoinClause) t));
        return tables;
    }

    /** The collection of the first table. */
    public String getCollection() {
        return tables().get(0).getName();
    }

    /** Whether the query needs an aggregation pipeline rather than a find. */
    public boolean isPipeline() {
        if (tables().size() > 1 || isGrouped() || distinct) {
            return true;
        }
        for (Map.Entry<ConditionEntry, Expression> column : columns().entrySet()) {
            if (!(column.getValue() instanceof StarExpr || column.getKey() instanceof FieldRefBase)) {
                return true;
            }
        }
        return false;
    }

    private Condition columns() {
        return selection instanceof Condition ? (Condition) selection : new Condition();
    }

    private boolean selectsAll() {
        return columns().isEmpty() || columns().entrySet().stream().anyMatch(c -> c.getValue() instanceof StarExpr);
    }

    private QueryContext baseContext() {
        return new QueryContext(tables());
    }

    /** The find filter (WHERE). */
    public Document getFilter() {
        return where == null ? new Document() : toCondition(where, baseContext());
    }

    /** The find projection, null for every field; _id is left out unless selected. */
    public Document getProjection() {
        if (selectsAll()) {
            return null;
        }
        QueryContext context = baseContext();
        Document projection = new Document();
        for (ConditionEntry key : columns().entrySet().stream().map(Map.Entry::getKey).toList()) {
            projection.append(key.key(context), 1);
        }
        if (!projection.containsKey("_id")) {
            projection.append("_id", 0);
        }
        return projection;
    }

    /** The sort document, null without ORDER BY. */
    public Document getSort() {
        return sortDocument(baseContext(), columns());
    }

    /**
     * The stages: the joins ($lookup, $unwind), $match for WHERE, then either $group, $match for
     * HAVING, $sort and $project, or $sort and $project of the columns; $skip and $limit last.
     */
    public List<Document> toPipeline() {
        List<Document> pipeline = new ArrayList<>();
        List<JoinClause> tables = tables();
        for (int i = 1; i < tables.size(); i++) {
            addJoin(pipeline, tables, tables.get(i));
        }
        QueryContext context = baseContext();
        if (where != null) {
            pipeline.add(new Document("$match", toCondition(where, context)));
        }
        if (isGrouped()) {
            addGrouping(pipeline, context);
        } else if (distinct) {
            addDistinct(pipeline, context);
        } else {
            Document sort = sortDocument(context, columns());
            if (sort != null) {
                pipeline.add(new Document("$sort", sort));
            }
            addPaging(pipeline);
            if (!selectsAll()) {
                pipeline.add(new Document("$project", projectColumns(columns(), context)));
            }
            return pipeline;
        }
        addPaging(pipeline);
        return pipeline;
    }

    private void addPaging(List<Document> pipeline) {
        if (offset != null) {
            pipeline.add(new Document("$skip", offset));
        }
        if (limit != null) {
            pipeline.add(new Document("$limit", limit));
        }
    }

    /**
     * A joined table comes in as a $lookup on one key of each side (ON a.x = b.y), its document
     * stored under its name or alias; INNER keeps only rows with a match, LEFT keeps all.
     */
    private void addJoin(List<Document> pipeline, List<JoinClause> tables, JoinClause join) {
        if (join.getJoinType() == JoinType.CROSS) {
            throw new SqlSyntaxException(sql, context, "CROSS JOIN and comma-separated tables are not supported; use INNER or LEFT JOIN with ON");
        }
        if (join.getOnCondition() == null) {
            throw new SqlSyntaxException(sql, context, join.getJoinType() + " JOIN " + join.getRefName() + " needs an ON condition");
        }
        new GroupByClause(new QueryContext(tables, join)).apply(join.getOnCondition());
        Pair keys = join.splitJoinKeys();
        if (join.getGroups().size() != 2 || keys.getFirst() == null || keys.getSecond() == null) {
            throw new SqlSyntaxException(sql, context, "ON of " + join.getRefName()
                    + " must compare one column of it with one column of an earlier table, e.g. a.id = b.a_id");
        }
        ScopedPropertyStore foreign = (ScopedPropertyStore) keys.getFirst();
        ScopedPropertyStore local = (ScopedPropertyStore) keys.getSecond();
        String foreignField = foreign.getName().substring(foreign.getTable().length() + 1);
        pipeline.add(new Document("$lookup", new Document("from", join.getName())
                .append("localField", new QueryContext(tables).path(local.getName()))
                .append("foreignField", foreignField)
                .append("as", join.getRefName())));
        pipeline.add(new Document("$unwind", new Document("path", "$" + join.getRefName())
                .append("preserveNullAndEmptyArrays", join.getJoinType() == JoinType.LEFT)));
    }

    /**
     * $group on the GROUP BY fields (or all rows) computing every aggregate of SELECT and HAVING,
     * then HAVING, ORDER BY and the output columns.
     */
    private void addGrouping(List<Document> pipeline, QueryContext context) {
        List<String> groupFields = new ArrayList<>();
        if (groupBy != null) {
            for (Expr field : groupBy instanceof ExprList ? (ExprList) groupBy : new ExprList(List.of(groupBy))) {
                groupFields.add(context.path(((ScopedPropertyStore) field).getName()));
            }
        }
        Document id = new Document();
        for (String field : groupFields) {
            id.append(QueryContext.groupKey(field), "$" + field);
        }
        Condition output = aggregateSelection instanceof Condition ? (Condition) aggregateSelection : columns();
        List<Aggregate> aggregates = new ArrayList<>();
        collectAggregates(output, aggregates);
        collectAggregates(having, aggregates);
        collectAggregates(orderBy, aggregates);
        Document group = new Document("_id", id.isEmpty() ? null : id);
        for (Aggregate aggregate : aggregates) {
            group.append(aggregate.getFieldName(), aggregate.toDocument());
        }
        pipeline.add(new Document("$group", group));

        QueryContext grouped = context.grouped(groupFields);
        if (having != null) {
            pipeline.add(new Document("$match", toCondition(having, grouped)));
        }
        Document sort = sortDocument(grouped, output);
        if (sort != null) {
            pipeline.add(new Document("$sort", sort));
        }
        if (!output.isEmpty()) {
            pipeline.add(new Document("$project", projectColumns(output, grouped)));
        }
    }

    /** DISTINCT: one row per combination of the selected columns. */
    private void addDistinct(List<Document> pipeline, QueryContext context) {
        if (selectsAll()) {
            throw new SqlSyntaxException(sql, this.context, "SELECT DISTINCT * is not supported; name the columns");
        }
        Condition columns = columns();
        Document id = new Document();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map.Entry<ConditionEntry, Expression> column : columns.entrySet()) {
            String name = outputName(column.getKey(), context);
            id.append(QueryContext.groupKey(name), column.getValue().toBson(context));
            names.put(name, QueryContext.groupKey(name));
        }
        pipeline.add(new Document("$group", new Document("_id", id)));
        Document project = new Document("_id", 0);
        names.forEach((name, key) -> project.append(name, "$_id." + key));
        pipeline.add(new Document("$project", project));
        if (orderBy instanceof Condition) {
            // The rows are the output columns by now, so ORDER BY names them as they are shown.
            Document sort = new Document();
            for (Map.Entry<ConditionEntry, Expression> entry : ((Condition) orderBy).entrySet()) {
                String name = entry.getKey().getName();
                boolean alias = columns.get(new ConditionEntry(name)) != null;
                sort.append(alias ? name : context.columnName(context.path(name)), entry.getValue().toBson(context));
            }
            pipeline.add(new Document("$sort", sort));
        }
    }

    private Document projectColumns(Condition columns, QueryContext context) {
        Document project = new Document();
        for (Map.Entry<ConditionEntry, Expression> column : columns.entrySet()) {
            Object value = column.getValue().toBson(context);
            // A constant would be read as an inclusion flag, so it is given literally.
            project.append(outputName(column.getKey(), baseContext()),
                    column.getValue() instanceof Value ? new Document("$literal", value) : value);
        }
        if (!project.containsKey("_id")) {
            project.append("_id", 0);
        }
        return project;
    }

    /** A plain column is shown under its field name, without table or alias. */
    private static String outputName(ConditionEntry key, QueryContext context) {
        return key instanceof FieldRefBase ? context.columnName(key.getName()) : key.getName();
    }

    /**
     * ORDER BY may name an output column by its alias; it then sorts on what that column holds.
     */
    private Document sortDocument(QueryContext context, Condition columns) {
        if (!(orderBy instanceof Condition)) {
            return null;
        }
        Document sort = new Document();
        for (Map.Entry<ConditionEntry, Expression> entry : ((Condition) orderBy).entrySet()) {
            String name = entry.getKey().getName();
            Expression column = columns.get(new ConditionEntry(name));
            if (column instanceof ScopedPropertyStore) {
                name = ((ScopedPropertyStore) column).getName();
            } else if (column instanceof Aggregate) {
                name = ((Aggregate) column).getFieldName();
            }
            sort.append(context.path(name), entry.getValue().toBson(context));
        }
        return sort;
    }

    private static Document toCondition(Expression expression, QueryContext context) {
        return (Document) OpExpr.asCondition((Expr) expression).toBson(context);
    }

    private static void collectAggregates(Expression expression, List<Aggregate> found) {
        if (expression instanceof Aggregate) {
            if (!found.contains(expression)) {
                found.add((Aggregate) expression);
            }
        } else if (expression instanceof Condition) {
            for (Map.Entry<ConditionEntry, Expression> entry : ((Condition) expression).entrySet()) {
                collectAggregates(entry.getValue(), found);
            }
        } else if (expression instanceof ExprList) {
            for (Expr item : (ExprList) expression) {
                collectAggregates(item, found);
            }
        } else if (expression instanceof FunctionCall) {
            collectAggregates(((FunctionCall) expression).getArgs(), found);
        }
    }

    @Override
    public String toString() {
        return sql;
    }
}
