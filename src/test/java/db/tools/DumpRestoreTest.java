package db.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.docsview.MessageLevel;
import t3.utils.CommandOption;
import testsupport.TestMongoServer;

/**
 * A collection dumped with mongodump and restored under another name with mongorestore, both run
 * as processes (the stand-ins under stubs/), their output read by the program's parsers.
 */
class DumpRestoreTest {

    @TempDir
    Path dir;

    /** A launcher like stubs/bin/&lt;tool&gt;, running the stand-in with this JVM's classpath. */
    private Path launcher(String name, String mainClass) throws Exception {
        Path script = dir.resolve(name);
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Files.writeString(script, "#!/bin/sh\nexec '" + java + "' -cp '" + System.getProperty("java.class.path")
                + "' " + mainClass + " \"$@\"\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
        return script;
    }

    private static List<String> lines(ToolProcess process) throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                lines.add(line);
            }
        }
        process.waitFor();
        return lines;
    }

    @Test
    void aCollectionDumpedToBsonIsRestoredUnderAnotherName() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoCollection<Document> orders = c.getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("_id", 1).append("item", "pen").append("qty", 3));
            orders.insertOne(new Document("_id", 2).append("item", "ink").append("qty", 7L));
            c.getDatabase("shop").getCollection("other").insertOne(new Document("_id", 9));
            Connection3 connection = new Connection3();
            connection.setHostAndPort(s.host(), s.port());

            MongoDump dump = MongoDump.create(launcher("mongodump", "stubs.mongotools.MongoDump").toString(), null);
            assertEquals("100.9.4", dump.getVersion().asString());
            Path out = dir.resolve("dump");
            List<String> counted = new ArrayList<>();
            for (String line : lines(dump.launch(connection, dump.flagOption(MongoToolOption.DATABASE, "shop"),
                    dump.flagOption(MongoToolOption.COLLECTION, "orders"), dump.flagOption(MongoToolOption.OUT, out.toString())))) {
                MongoDump.parseOutputLine(line, new StageNode() {
                    @Override public void onMessage(String db, String coll, String message, Optional file) { }
                    @Override public void onProgress(String db, String coll, long current, long total) { }
                    @Override public void onDocumentCount(String db, String coll, String message, long count) {
                        counted.add(db + "." + coll + "=" + count);
                    }
                    @Override public void onError(String message) { counted.add("error " + message); }
                    @Override public void onRolesFound(String id) { }
                    @Override public void onUnparsedOutput(String l) { counted.add("unparsed " + l); }
                    @Override public void onRepairCursor(String db, String coll, long count) { }
                    @Override public void onRepairDone(String db, String coll, long count) { }
                });
            }
            assertEquals(List.of("shop.orders=2"), counted);
            assertTrue(Files.exists(out.resolve("shop/orders.bson")));

            MongoRestorer restorer = MongoRestorer.create(launcher("mongorestore", "stubs.mongotools.MongoRestore").toString(), null);
            RestoreCommand restore = restorer.createRunner(connection);
            restore.setNamespace("shop.orders");
            restore.addOption(new CommandOption("--nsFrom", "shop.orders"));
            restore.addOption(new CommandOption("--nsTo", "archive.orders2024"));
            restore.setSource(out.toString());
            List<String> finished = new ArrayList<>();
            for (String line : lines(restore.build())) {
                MongoRestorer.parseOutputLine(line, new RestoreProgressSink() {
                    @Override public void onCollectionMessage(String db, String coll, String message, MessageLevel level) { }
                    @Override public void onMessage(String message, MessageLevel level) { finished.add("message " + message); }
                    @Override public void onProgress(String db, String coll, long done, long total) { }
                    @Override public void onError(String message) { finished.add("error " + message); }
                    @Override public void onFormattedProgress(String db, String coll, String message, String docs, String failures) {
                        finished.add(db + "." + coll + " " + docs + "/" + failures);
                    }
                    @Override public void onGlobalMessage(String message, MessageLevel level) { }
                });
            }
            assertEquals(List.of("archive.orders2024 2/0"), finished);
            MongoCollection<Document> restored = c.getDatabase("archive").getCollection("orders2024");
            assertEquals(2, restored.countDocuments());
            assertEquals(7L, restored.find(new Document("_id", 2)).first().get("qty"));
            assertEquals(0, c.getDatabase("archive").getCollection("other").countDocuments());
        }
    }
}
