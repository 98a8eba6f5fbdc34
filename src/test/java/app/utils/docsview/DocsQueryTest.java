package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import t3.utils.CurrentOpsQuery;
import t3.utils.queries.find.FindQuery;
import testsupport.TestMongoServer;

/**
 * The collection tab's find as the documents controller runs it against the replacement server:
 * the query boxes (filter, projection, sort, skip, limit) read a page at a time, the next page
 * continuing the same read, and the last page reached directly.
 */
class DocsQueryTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;
    private final DocsViewControllerMongo controller = new DocsViewControllerMongo(null);

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        List<Document> docs = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            docs.add(new Document("_id", i).append("n", i).append("even", i % 2 == 0).append("tag", "t" + i));
        }
        client.getDatabase("shop").getCollection("items").insertMany(docs);
    }

    @AfterEach
    void stop() {
        client.close();
        server.close();
    }

    private static List<Object> values(CurrentOpsQuery result, String field) {
        return result.getDocuments().stream().map(d -> ((DocumentField) d).getFieldValue(field))
                .collect(Collectors.toList());
    }

    @Test
    void findReadsTheQueryBoxesPageByPage() throws Exception {
        RecordingCallbacks view = new RecordingCallbacks();

        // Even numbers, highest first, the first one skipped, at most three: 6, 4, 2; pages of two.
        TaskHandle first = controller.startQuery(connection, "shop", "items", "{even: true}", "{n: 1}", "{n: -1}",
                1, 3, false, null, 2, 0, view);
        CurrentOpsQuery page1 = view.nextResult();
        assertEquals(List.of(6, 4), values(page1, "n"));
        assertEquals(Arrays.asList(null, null), values(page1, "tag"), "the projection keeps only _id and n");
        assertFalse(page1.isFinished());

        controller.fetchNextPage(connection, first.getQuery(), 2, 2, 2, view);
        CurrentOpsQuery page2 = view.nextResult();
        assertEquals(List.of(2), values(page2, "n"));
        assertTrue(page2.isFinished());
    }

    @Test
    void theLastPageIsReachedDirectly() throws Exception {
        RecordingCallbacks view = new RecordingCallbacks();

        // 10 documents in pages of four: the last page holds the last two.
        controller.startQuery(connection, "shop", "items", "", "", "{n: 1}", 0, 0, false, null, 4, -1, view);
        assertEquals(List.of(8, 9), values(view.nextResult(), "n"));
    }

    @Test
    void aQueryRunAgainStartsFromItsOwnSkip() throws Exception {
        RecordingCallbacks view = new RecordingCallbacks();
        FindQuery query = FindQuery.forCollection(connection, "shop", "items").withSort("{n: 1}").withSkip(3);

        controller.startCursorQuery(connection, query, 2, 0, view);
        assertEquals(List.of(3, 4), values(view.nextResult(), "n"));
        // Refreshing the view reads the first page again, not the one after it.
        controller.startCursorQuery(connection, query, 2, 0, view);
        assertEquals(List.of(3, 4), values(view.nextResult(), "n"));
    }
}
