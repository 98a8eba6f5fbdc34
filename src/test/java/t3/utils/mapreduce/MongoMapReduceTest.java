package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import testsupport.TestMongoServer;

/**
 * The map-reduce editor's service: the options script it shows, the command it sends and the run
 * against a server. The in-memory server has no mapReduce command, so a run ends in the
 * listener's error callback with the server's refusal.
 */
class MongoMapReduceTest {

    /** Records what the service reports. */
    static final class Recorder implements MapReduceListener {
        Throwable error;
        boolean fatal;
        boolean done;
        OutputAction action;

        @Override public void setDone(boolean done) { this.done = done; }
        @Override public void refresh() { }
        @Override public void setCancelled(boolean cancelled) { }
        @Override public void showError(Throwable error, boolean fatal) { this.error = error; this.fatal = fatal; }
        @Override public void setResults(List results) { }
        @Override public void setTotalCount(long count) { }
        @Override public void setEmittedCount(long count) { }
        @Override public void setReducedCount(long count) { }
        @Override public void setOutputCount(long count) { }
        @Override public void setMessage(String message) { }
        @Override public void setDetail(String detail) { }
        @Override public void setOutputAction(OutputAction action) { this.action = action; }
        @Override public void setPreview(boolean preview) { }
        @Override public void setSharded(boolean sharded) { }
        @Override public void setStartTime(Date time) { }
        @Override public void setEndTime(Date time) { }
        @Override public boolean hasField(String name) { return false; }
        @Override public void onFinished() { }
    }

    @Test
    void aRunReachesTheServerAndItsRefusalReachesTheListener() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "a").append("qty", 3));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            Map<String, Object> options = new LinkedHashMap<>();
            options.put("outAction", OutputAction.INLINE);
            Recorder listener = new Recorder();

            new MongoMapReduce().runMapReduce(connection, "shop", "orders", "function() { emit(this.item, this.qty); }",
                    "function(key, values) { return Array.sum(values); }", options, listener);

            // The outcome is handed to the UI thread, which is this one.
            Display display = Display.getDefault();
            long end = System.currentTimeMillis() + 10_000;
            while (listener.error == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals(OutputAction.INLINE, listener.action);
            assertTrue(listener.done);
            assertTrue(listener.fatal);
            MongoCommandException refused = assertInstanceOf(MongoCommandException.class, listener.error);
            assertEquals(59, refused.getErrorCode()); // CommandNotFound: the replacement server has no mapReduce
        }
    }

    /** The options go into a script and back, and the command is built from what was read back. */
    @Test
    void optionsScriptGivesTheCommand() {
        MongoMapReduce service = new MongoMapReduce();
        Map<String, Object> previous = new LinkedHashMap<>();
        previous.put("query", "{qty: {$gt: 5}}");
        previous.put("limit", 10);
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("outAction", OutputAction.REPLACE);
        current.put("out", "totals");
        current.put("limit", 100);

        String script = service.buildOptionsScript(previous, current);
        Map parsed = service.parseOptionsScript(script);

        assertEquals(OutputAction.REPLACE, parsed.get("outAction"));
        assertEquals("totals", parsed.get("out"));
        assertEquals(100, parsed.get("limit"));
        Document command = MongoMapReduce.buildMapReduceCommand("orders", "function() {}", "function(k, v) {}", parsed);
        assertEquals(new Document("replace", "totals"), command.get("out"));
        assertEquals(new Document("qty", new Document("$gt", 5)), command.get("query"));
        assertEquals(100, command.get("limit"));
    }

    @Test
    void commandRulesRefuseMissingOutputAndBadLimits() {
        Map<String, Object> options = new LinkedHashMap<>();
        assertThrows(IllegalArgumentException.class, () -> MongoMapReduce.buildMapReduceCommand("c", "m", "r", options));
        options.put("outAction", OutputAction.MERGE);
        assertThrows(IllegalArgumentException.class, () -> MongoMapReduce.buildMapReduceCommand("c", "m", "r", options));
        options.put("outAction", OutputAction.INLINE);
        options.put("limit", "0x10");
        assertEquals(16, MongoMapReduce.buildMapReduceCommand("c", "m", "r", options).get("limit"));
        options.put("limit", "0");
        assertThrows(IllegalArgumentException.class, () -> MongoMapReduce.buildMapReduceCommand("c", "m", "r", options));
    }

    /** The preview runs code before and after the user's map function body. */
    @Test
    void previewWrapsTheOutermostFunctionBody() {
        String wrapped = MapFunctionWrapper.wrapFunction("function() { var f = function() {}; emit(this.a, 1); }", "BEFORE;", ";AFTER");
        assertEquals("function() {BEFORE; var f = function() {}; emit(this.a, 1); ;AFTER}", wrapped);
    }
}
