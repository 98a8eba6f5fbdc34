package t3.eldanex.gui.storedfunctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.functions.MongoFunctionStore;
import t3.utils.parsing.JsParser;
import t3.utils.parsing.JsonParseException;
import t3.utils.uuid.script.parser.ScriptParser;
import testsupport.TestMongoServer;

/**
 * Saving and loading a stored function the way the function tab does it: the code is checked,
 * its arguments named in the tab's title, and it is written to and read from system.js. The
 * in-memory server refuses every write to a system collection, so the save ends in that refusal
 * and a load finds nothing.
 */
class StoredFunctionsTest {

    @Test
    void savingChecksTheCodeAndTheServerRefusesSystemJs() throws Exception {
        String code = "function (a, b) {\n\treturn a + b;\n}";
        assertEquals(code, new JsParser().parse(code));
        assertEquals(List.of("a", "b"), new ScriptParser(code).getParameters());
        JsonParseException bad = assertThrows(JsonParseException.class, () -> new JsParser().parse("function (a { }"));
        assertEquals(12, bad.getPosition());

        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            MongoFunctionStore store = new MongoFunctionStore();

            MongoWriteException refused = assertThrows(MongoWriteException.class,
                    () -> store.tryAddFunction(connection, "shop", "sum", code, null));
            assertEquals(10156, refused.getCode(), refused.getMessage()); // "cannot update system collection"

            AtomicReference<Object> loaded = new AtomicReference<>();
            AtomicReference<Throwable> failed = new AtomicReference<>();
            store.getFunction(connection, "shop", "sum", loaded::set, failed::set);
            Display display = Display.getDefault();
            long end = System.currentTimeMillis() + 10_000;
            while (failed.get() == null && loaded.get() == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertNull(loaded.get());
            assertInstanceOf(IllegalStateException.class, failed.get());
        }
    }

    /**
     * The function list comes with the time its read began, not the time the busy UI thread took
     * it, so the panel can tell an older list arriving late from a newer one.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void theListCarriesTheTimeOfItsRead() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            AtomicReference<Object[]> listed = new AtomicReference<>();
            Display display = Display.getDefault();
            Date before = new Date();
            new MongoFunctionStore().listFunctions(connection, "shop",
                    (BiConsumer) (names, time) -> listed.set(new Object[] {names, time}), e -> listed.set(new Object[] {e}));
            Thread.sleep(500);
            Date busyUntil = new Date();
            long end = System.currentTimeMillis() + 10_000;
            while (listed.get() == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals(List.of(), listed.get()[0]);
            Date time = (Date) listed.get()[1];
            assertTrue(!time.before(before) && time.before(busyUntil), before + " " + time + " " + busyUntil);
        }
    }
}
