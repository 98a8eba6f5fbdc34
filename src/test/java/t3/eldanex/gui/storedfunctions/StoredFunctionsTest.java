package t3.eldanex.gui.storedfunctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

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
 * its arguments named in the tab's title, and it is written to, read from and removed from
 * system.js.
 */
class StoredFunctionsTest {

    @Test
    void aFunctionIsCheckedSavedEditedAndRemoved() throws Exception {
        String code = "function (a, b) {\n\treturn a + b;\n}";
        assertEquals(code, new JsParser().parse(code));
        assertEquals(List.of("a", "b"), new ScriptParser(code).getParameters());
        JsonParseException bad = assertThrows(JsonParseException.class, () -> new JsParser().parse("function (a { }"));
        assertEquals(12, bad.getPosition());

        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            MongoFunctionStore store = new MongoFunctionStore();

            assertTrue(store.tryAddFunction(connection, "shop", "sum", code, null));
            assertEquals(code, await(done -> store.getFunction(connection, "shop", "sum", done::set, Assertions::fail)));
            String edited = "function (a, b) {\n\treturn a - b;\n}";
            assertTrue(store.tryAddFunction(connection, "shop", "sum", edited, () -> true));
            assertEquals(edited, await(done -> store.getFunction(connection, "shop", "sum", done::set, Assertions::fail)));
            assertEquals(true, await(done -> store.deleteFunction(connection, "shop", "sum", done::set, Assertions::fail)));
            assertEquals(0, client.getDatabase("shop").getCollection("system.js").countDocuments());
        }
    }

    /** Runs the store's call and the UI events it answers through until the value comes. */
    private static <T> T await(Consumer<AtomicReference<T>> call) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        call.accept(value);
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return value.get();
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
