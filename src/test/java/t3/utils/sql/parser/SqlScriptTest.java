package t3.utils.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.sql.query.LikePattern;
import t3.utils.parse.SyntaxException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import testsupport.TestMongoServer;

/**
 * The SQL tab's job: the statement at the caret is parsed and run on MongoDB as a find or, when
 * it groups, as an aggregation.
 */
class SqlScriptTest {

    private static List<Document> run(PagedQuery query) {
        List<Document> out = new ArrayList<>();
        try (MongoCursor<Document> cursor = query.execute()) {
            cursor.forEachRemaining(out::add);
        }
        return out;
    }

    @Test
    void runsTheStatementAtTheCaretOnMongoDb() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("people").insertMany(List.of(
                    new Document("name", "Ann").append("age", 41).append("city", "Oslo"),
                    new Document("name", "Bob").append("age", 25).append("city", "Rome"),
                    new Document("name", "Cid").append("age", 35).append("city", "Oslo"),
                    new Document("name", "O'Neil").append("age", 52).append("city", "Rome")));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);

            String text = "select name from people where age > 30 and city = 'Oslo' order by name desc;\n"
                    + "select city, count(*) as n from people group by city order by city";
            SqlScript script = SqlScript.parse(text);
            assertEquals(2, script.size());

            PagedQuery find = script.statementAt(3).toQuery(connection, "shop");
            assertInstanceOf(FindQuery.class, find);
            assertEquals(List.of("Cid", "Ann"), run(find).stream().map(d -> d.getString("name")).toList());

            PagedQuery grouped = script.statementAt(text.length()).toQuery(connection, "shop");
            assertInstanceOf(AggregateQuery.class, grouped);
            assertEquals(List.of(new Document("city", "Oslo").append("n", 2), new Document("city", "Rome").append("n", 2)),
                    run(grouped));

            PagedQuery quoted = SqlScript.parse("select * from people where name like 'O''%' or age between 20 and 26 limit 1, 5")
                    .statementAt(0).toQuery(connection, "shop");
            assertEquals(List.of("O'Neil"), run(quoted).stream().map(d -> d.getString("name")).toList());
        }
    }

    @Test
    void faultsPointIntoTheWholeScript() throws Exception {
        String text = "select * from a;\nselect * from b where x = ;";
        SqlScript script = SqlScript.parse(text);
        assertEquals("a", script.statementAt(0).getCollection());
        SyntaxException e = assertThrows(SyntaxException.class, () -> script.statementAt(20));
        assertEquals(text.lastIndexOf(';'), e.getOffset());

        SyntaxException open = assertThrows(SyntaxException.class, () -> SqlScript.parse("select 'x from a"));
        assertEquals(7, open.getOffset());
        assertThrows(SyntaxException.class, () -> SqlScript.parse("delete from a").statementAt(0));
        assertNull(SqlScript.parse(" -- nothing\n ; ").statementAt(0));
    }

    @Test
    void likeMatchesWholeValuesOnly() {
        assertEquals(true, LikePattern.likePattern("a_c%", null).getPattern().matcher("abcde").matches());
        assertEquals(false, LikePattern.likePattern("a.c", null).getPattern().matcher("abc").matches());
    }

    @Test
    void plainNamesNeedNoQuotes() {
        assertEquals(true, SqlNames.isPlainName("orders_2024"));
        assertEquals(false, SqlNames.isPlainName("order items"));
        assertEquals(false, SqlNames.isPlainName("select"));
    }
}
