package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import testsupport.TestMongoServer;

/**
 * A binary value saved to a file and a file loaded into a binary value, from the value's menu.
 */
class BinaryFieldFileTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;
    private MongoCollection<Document> items;
    private final DocsViewControllerMongo controller = new DocsViewControllerMongo(null);

    @TempDir
    Path dir;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        items = client.getDatabase("shop").getCollection("items");
        items.insertOne(new Document("_id", 1).append("data", new Binary(new byte[] { 1, 2, 3 })));
    }

    @AfterEach
    void stop() {
        client.close();
        server.close();
    }

    @Test
    void aBinaryValueGoesToAFileAndAFileBecomesTheValue() throws Exception {
        DocumentField doc = DocumentConverter.toRootField(items.find().first());
        File out = dir.resolve("data.bin").toFile();
        CountDownLatch written = new CountDownLatch(1);
        controller.writeBinaryFieldToFile(doc.getField("data"), out, e -> { }, written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(out.toPath()));

        File in = dir.resolve("new.bin").toFile();
        Files.write(in.toPath(), new byte[] { 9, 8 });
        assertTrue(controller.loadBinaryFieldFromFile(connection, "shop", "items", new RecordingCallbacks(),
                doc.getField("data"), in, e -> { }));
        waitFor(() -> java.util.Arrays.equals(new byte[] { 9, 8 },
                ((Binary) items.find().first().get("data")).getData()));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }
}
