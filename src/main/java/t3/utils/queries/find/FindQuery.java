package t3.utils.queries.find;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.parsing.JsonParseException;
import t3.utils.parsing.QueryJsonParser;
import t3.utils.query.core.PagedQuery;

/**
 * The find a collection tab runs, built in the order the tab reads its boxes: filter and
 * projection text, sort text, skip and limit. The with-methods change this query and return it.
 */
public class FindQuery extends PagedQuery {

    public FindQuery(String databaseName, String collectionName) {
        super(databaseName, collectionName);
    }

    /** A find on the collection, bound to the connection. */
    public static FindQuery forCollection(Connection2 connection, String databaseName, String collectionName) {
        FindQuery query = new FindQuery(databaseName, collectionName);
        query.bind(connection);
        return query;
    }

    public FindQuery withFilter(Document filter) {
        setFilter(filter);
        return this;
    }

    /** The texts are shell JSON; empty text means no filter or no projection. */
    public FindQuery withQueryAndProjection(String query, String projection) throws JsonParseException {
        setFilter(QueryJsonParser.parseQuery(query));
        setProjection(QueryJsonParser.parseQuery(projection));
        return this;
    }

    public FindQuery withSort(String sort) throws JsonParseException {
        setSort(QueryJsonParser.parseQuery(sort));
        return this;
    }

    public FindQuery withSkip(int skip) {
        setSkip(skip);
        return this;
    }

    public FindQuery withLimit(int limit) {
        setLimit(limit);
        return this;
    }
}
