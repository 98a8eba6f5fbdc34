package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import testsupport.TestMongoServer;

/**
 * The map-reduce editor's service: the options script it shows, the command it sends and the run
 * against the replacement server, whose results reach the listener.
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
        List<?> results;
        long emitted;
        @Override public void setResults(List results) { this.results = results; }
        @Override public void setTotalCount(long count) { }
        @Override public void setEmittedCount(long count) { this.emitted = count; }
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
    void aRunGivesThePerKeyResultsToTheListenerOrTheOutputCollection() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "a").append("qty", 3),
                    new Document("item", "b").append("qty", 1), new Document("item", "a").append("qty", 4)));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            Map<String, Object> options = new LinkedHashMap<>();
            options.put("outAction", OutputAction.INLINE);
            options.put("finalize", "function(key, total) { return total * 10; }");
            Recorder listener = run(connection, options);
            assertEquals(OutputAction.INLINE, listener.action);
            assertEquals(null, listener.error);
            assertEquals(3, listener.emitted);
            List<Object> values = listener.results.stream().map(r -> ((DocumentField) r).getField("value").getValue()).toList();
            assertEquals(List.of(70, 10), values);

            options.clear();
            options.put("outAction", OutputAction.REPLACE);
            options.put("out", "totals");
            assertTrue(run(connection, options).done);
            assertEquals(new Document("_id", "a").append("value", 7),
                    client.getDatabase("shop").getCollection("totals").find().first());
        }
    }

    private static Recorder run(Connection3 connection, Map<String, Object> options) throws InterruptedException {
        Recorder listener = new Recorder();
        new MongoMapReduce().runMapReduce(connection, "shop", "orders", "function() { emit(this.item, this.qty); }",
                "function(key, values) { return Array.sum(values); }", options, listener);
        // The outcome is handed to the UI thread, which is this one.
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!listener.done && listener.error == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return listener;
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
