package app.utils.sql.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import testsupport.TestMongoServer;

/**
 * The rules of the SQL to MongoDB conversion beyond a plain find: joins, HAVING on an aggregate
 * that is not selected, ORDER BY an alias, constants on the left, and what is refused.
 */
class StatementConverterTest {

    private static List<Document> run(MongoDatabase db, String sql) {
        Query query = StatementConverter.convert(sql);
        assertTrue(query.isPipeline(), sql);
        return db.getCollection(query.getCollection()).aggregate(query.toPipeline()).into(new ArrayList<>());
    }

    @Test
    void joinsGroupsAndFiltersGroupsOnMongoDb() {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("customer", 10).append("total", 5),
                    new Document("_id", 2).append("customer", 10).append("total", 7),
                    new Document("_id", 3).append("customer", 20).append("total", 4),
                    new Document("_id", 4).append("customer", 30).append("total", 1)));
            db.getCollection("customers").insertMany(List.of(
                    new Document("_id", 10).append("name", "Ann"),
                    new Document("_id", 20).append("name", "Bob")));

            assertEquals(List.of(new Document("id", 1).append("name", "Ann"), new Document("id", 3).append("name", "Bob"),
                    new Document("id", 4)),
                    run(db, "SELECT o._id AS id, c.name FROM orders o LEFT JOIN customers c ON c._id = o.customer"
                            + " WHERE 6 > o.total ORDER BY id"));
            assertEquals(List.of(new Document("name", "Bob")),
                    run(db, "SELECT c.name FROM orders o INNER JOIN customers c ON o.customer = c._id WHERE o.total < 5"));

            assertEquals(List.of(new Document("customer", 10).append("spent", 12)),
                    run(db, "select customer, sum(total) as spent from orders group by customer"
                            + " having count(*) > 1 order by spent desc"));
        }
    }

    @Test
    void aPlainSelectStaysAFind() {
        Query query = StatementConverter.convert("SELECT name FROM [order items] WHERE 30 <= age LIMIT 2 OFFSET 1");
        assertFalse(query.isPipeline());
        assertEquals("order items", query.getCollection());
        assertEquals(new Document("age", new Document("$gte", 30)), query.getFilter());
        assertEquals(new Document("name", 1).append("_id", 0), query.getProjection());
        assertEquals(2L, query.getLimit());
        assertEquals(1L, query.getOffset());
    }

    @Test
    void refusesWhatMongoDbCannotRun() {
        assertThrows(UnsupportedStatementException.class, () -> StatementConverter.convert("DELETE FROM orders WHERE 1"));
        assertThrows(UnsupportedStatementException.class,
                () -> StatementConverter.convert("SELECT a FROM t UNION SELECT a FROM u"));
        IdentifierException keyword = assertThrows(IdentifierException.class,
                () -> StatementConverter.convert("SELECT order FROM orders"));
        assertTrue(keyword.getMessage().contains("[ORDER]"));
        SqlSyntaxException join = assertThrows(SqlSyntaxException.class,
                () -> StatementConverter.convert("SELECT * FROM a JOIN b ON a.x = b.y").toPipeline());
        assertTrue(join.getMessage().contains("type of JOIN"));
        SqlSyntaxException syntax = assertThrows(SqlSyntaxException.class,
                () -> StatementConverter.convert("SELECT * FROM orders WHERE total >"));
        assertEquals("SELECT * FROM orders WHERE total >".length(), syntax.getOffset());
    }
}
