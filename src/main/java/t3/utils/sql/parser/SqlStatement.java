package t3.utils.sql.parser;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.sql.query.Query;
import app.utils.sql.query.SqlSyntaxException;
import app.utils.sql.query.StatementConverter;
import t3.utils.parse.SyntaxException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * One statement of a script and its MongoDB form, converted by the SQL converter
 * (app.utils.sql.query): a SELECT of plain columns from one collection becomes a find; joins,
 * computed or renamed columns, grouping, aggregates or DISTINCT make it an aggregation pipeline.
 */
public final class SqlStatement {

    private final String text;
    private final Query query;

    private SqlStatement(String text, Query query) {
        this.text = text;
        this.query = query;
    }

    /**
     * @throws SyntaxException when the statement does not parse or cannot be converted, at its
     *         offset in the whole script
     */
    static SqlStatement parse(String script, int start, int end) throws SyntaxException {
        String statement = script.substring(start, end);
        try {
            return new SqlStatement(statement.trim(), StatementConverter.convert(statement));
        } catch (SqlSyntaxException e) {
            throw new SyntaxException(e.getReason(), start + Math.max(e.getOffset(), 0));
        }
    }

    /** The statement's own text, without the separating semicolon. */
    public String getText() {
        return text;
    }

    /** The collection named after FROM. */
    public String getCollection() {
        return query.getCollection();
    }

    /** Whether the statement needs an aggregation pipeline rather than a find. */
    public boolean isAggregate() {
        return query.isPipeline();
    }

    /** The query that runs this statement on the database. */
    public PagedQuery toQuery(Connection2 connection, String database) {
        if (!isAggregate()) {
            FindQuery find = FindQuery.create(connection, database, getCollection())
                    .withFilter(query.getFilter(), query.getProjection());
            Document sort = query.getSort();
            if (sort != null && !sort.isEmpty()) {
                find.withSort(sort);
            }
            if (query.getOffset() != null) {
                find.withSkip(query.getOffset().intValue());
            }
            if (query.getLimit() != null) {
                find.limit(query.getLimit().intValue());
            }
            return find;
        }
        List<Document> pipeline = query.toPipeline();
        AggregateQuery aggregate = AggregateQuery.create(database, getCollection(), pipeline, null);
        aggregate.setConnection(connection);
        return aggregate;
    }
}
