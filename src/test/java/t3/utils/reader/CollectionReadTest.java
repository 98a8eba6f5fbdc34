package t3.utils.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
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
import t3.utils.parsing.JsonParseException;
import t3.utils.queries.find.FindQuery;

/**
 * The collection tab's read path: a find built from the query boxes, read by the readers the
 * controller starts, page by page, against the replacement server.
 */
class CollectionReadTest {

    private TestMongoServerHolder server;

    /** Keeps the server and client of one test. */
    private static final class TestMongoServerHolder {
        final testsupport.TestMongoServer server = new testsupport.TestMongoServer();
        final MongoClient client = MongoClients.create(server.uri());
        final Connection3 connection = new Connection3();

        TestMongoServerHolder() {
            connection.attachClient(client, null);
        }
    }

    /** Collects what a reader reports. */
    private static final class Sink implements TaskSink {
        CurrentOpsQuery success;
        Throwable error;

        @Override
        public void onSuccess(CurrentOpsQuery progress) {
            success = progress;
        }

        @Override
        public void onInterrupted(CurrentOpsQuery progress) {
        }

        @Override
        public void onError(CurrentOpsQuery progress, Throwable exception) {
            error = exception;
        }

        List<Object> values(String field) {
            return success.getDocuments().stream().map(d -> ((DocumentField) d).getFieldValue(field))
                    .collect(Collectors.toList());
        }
    }

    @BeforeEach
    void start() {
        server = new TestMongoServerHolder();
        List<Document> docs = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            docs.add(new Document("_id", i).append("n", i).append("even", i % 2 == 0).append("tag", "t" + i));
        server.client.getDatabase("shop").getCollection("items").insertMany(docs);
    }

    @AfterEach
    void stop() {
        server.client.close();
        server.server.close();
    }

    @Test
    void findAppliesFilterProjectionSortSkipAndLimit() throws Exception {
        FindQuery query = FindQuery.forCollection(server.connection, "shop", "items")
                .withQueryAndProjection("{even: true}", "{n: 1}")
                .withSort("{n: -1}")
                .withSkip(1)
                .withLimit(3);
        Sink sink = new Sink();

        new CursorTask(server.connection, query, 0, 50, 50, sink).run();

        assertEquals(null, sink.error);
        assertEquals(List.of(6, 4, 2), sink.values("n"));
        // the projection left out every field but _id and n
        assertEquals(Arrays.asList(null, null, null), sink.values("tag"));
        DocumentField first = sink.success.getDocuments().get(0);
        assertEquals("(1) {_id : 6}", first.getName());
        assertTrue(sink.success.isFinished());
    }

    @Test
    void pagesContinueTheSameCursorUntilItEnds() throws Exception {
        FindQuery query = FindQuery.forCollection(server.connection, "shop", "items").withSort("{n: 1}");
        Sink first = new Sink();
        new CursorTask(server.connection, query, 0, 4, 4, first).run();
        assertEquals(List.of(0, 1, 2, 3), first.values("n"));
        assertFalse(first.success.isFinished());

        Sink second = new Sink();
        new PageTask(server.connection, query, 4, 4, 4, second).run();
        assertEquals(List.of(4, 5, 6, 7), second.values("n"));

        Sink last = new Sink();
        new PageTask(server.connection, query, 4, 4, 4, last).run();
        assertEquals(List.of(8, 9), last.values("n"));
        assertTrue(last.success.isFinished());
    }

    @Test
    void invalidQueryTextIsRefusedBeforeAnythingIsSent() {
        assertThrows(JsonParseException.class, () -> FindQuery.forCollection(server.connection, "shop", "items")
                .withQueryAndProjection("{even: }", ""));
    }

    @Test
    void readerReportsServerErrorsToItsSink() throws Exception {
        FindQuery query = FindQuery.forCollection(server.connection, "shop", "items")
                .withFilter(new Document("n", new Document("$noSuchOperator", 1)));
        Sink sink = new Sink();

        new CursorTask(server.connection, query, 0, 10, 10, sink).run();

        assertTrue(sink.error != null && sink.error.getMessage().contains("Database error"), String.valueOf(sink.error));
    }
}
