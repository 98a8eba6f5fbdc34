package t3.eldanex.mongodb.sql.hints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import t3.utils.completion.ColumnInfo;
import t3.utils.completion.CompletionKinds;
import t3.utils.completion.CopyFormat;
import t3.utils.sql.parser.session.SessionConfig;
import t3.utils.sql.parser.session.SqlSession;
import testsupport.TestMongoServer;

/** The SQL editor's hints against the in-memory server: collections after FROM, fields where a column goes. */
class HintProviderTest {

    private static TestMongoServer server;
    private static MongoClient client;
    private static HintProvider hints;

    @BeforeAll
    static void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        client.getDatabase("shop").getCollection("users").insertOne(new Document("name", "Ann").append("age", 31));
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("total", 12).append("user", "Ann"));
        Connection2 connection = new Connection2() {
        };
        connection.attachClient(client, null);
        hints = new HintProvider(new HintDataSource(new SqlSession(new SessionConfig(connection, "shop", "users"))), true);
    }

    @AfterAll
    static void stop() {
        client.close();
        server.close();
    }

    private static Set<String> names(ColumnInfo info, String kind) {
        return info.getItems().stream().filter(i -> kind.equals(i.getType())).map(CopyFormat::getName)
                .collect(Collectors.toSet());
    }

    @Test
    void proposesCollectionsAfterFromAndTheirFieldsInTheSelectList() {
        ColumnInfo from = hints.complete("SELECT * FROM us", 16);
        assertEquals("us", from.getPrefix());
        assertEquals(Set.of("users", "orders"), names(from, CompletionKinds.KIND_COLLECTION_NAME));

        String sql = "SELECT to FROM orders";
        ColumnInfo select = hints.complete(sql, 9);
        assertEquals(Set.of("total", "user", "_id"), names(select, CompletionKinds.KIND_FIELD_KEY),
                "the fields of the collection the statement reads");
        assertTrue(names(select, CompletionKinds.KIND_FUNCTION).contains("COUNT"));
    }

    @Test
    void resolvesAnAliasAndFallsBackToTheCurrentCollection() {
        String sql = "SELECT o. FROM orders o";
        ColumnInfo qualified = hints.complete(sql, 9);
        assertEquals(Set.of("total", "user", "_id"), names(qualified, CompletionKinds.KIND_FIELD_KEY));
        assertTrue(names(qualified, CompletionKinds.KIND_KEYWORD).isEmpty());

        ColumnInfo where = hints.complete("SELECT * WHERE a", 16);
        assertEquals(Set.of("name", "age", "_id"), names(where, CompletionKinds.KIND_FIELD_KEY));

        ColumnInfo start = hints.complete("sel", 3);
        assertFalse(names(start, CompletionKinds.KIND_FIELD_KEY).iterator().hasNext());
        assertTrue(start.getItems().stream().anyMatch(i -> i.getReplacementString().equals("select")),
                "keywords follow the case typed");
    }
}
