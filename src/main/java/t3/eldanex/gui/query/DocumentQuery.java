package t3.eldanex.gui.query;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;

import app.utils.connman.Connection2;
import t3.eldanex.gui.fetch.FetchMode;

/**
 * A collection source narrowed by a filter query. It reads the matching documents in the way the
 * fetch mode asks: all of them, the first or last ones in _id order, or a random sample.
 */
public class DocumentQuery extends CollectionTreeNode {

    private String query;

    public DocumentQuery(UUID connectionId, String databaseName, String collectionName, String query) {
        super(connectionId, databaseName, collectionName);
        this.query = query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Opens the documents on the connection; the limit is the number of documents the first, last
     * and random modes take, and is not used when all documents are read. A blank query matches
     * every document.
     */
    public MongoIterable<Document> execute(Connection2 connection, FetchMode mode, int limit) {
        MongoCollection<Document> collection = connection.getDatabase(getDatabaseName()).getCollection(getCollectionName());
        Document filter = Strings.isNullOrEmpty(query) ? new Document() : Document.parse(query);
        switch (mode) {
        case FIRST:
            return collection.find(filter).sort(new Document("_id", 1)).limit(limit);
        case LAST:
            return collection.find(filter).sort(new Document("_id", -1)).limit(limit);
        case RANDOM:
            return collection.aggregate(List.of(new Document("$match", filter),
                    new Document("$sample", new Document("size", limit))));
        default:
            return collection.find(filter);
        }
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("query", query);
        return map;
    }

    /** Reads a query back from toMap's output. */
    public static DocumentQuery fromMap(Map map) {
        return new DocumentQuery(connectionIdOf(map), (String) map.get("databaseName"),
                (String) map.get("collectionName"), (String) map.get("query"));
    }
}
