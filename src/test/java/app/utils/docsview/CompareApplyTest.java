package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.evnorio.ComparisonConfig;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.FieldList;
import app.utils.metadata.CompareOptions;
import app.utils.uuid.DocumentConverter;
import sync.view.SyncViewContainer;
import testsupport.TestMongoServer;

/**
 * Two compared documents: fields selected on the source side are copied to the target document
 * of the same _id through the documents controller, as the differences view asks for it.
 */
class CompareApplyTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;
    private MongoCollection<Document> backup;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        client.getDatabase("shop").getCollection("items")
                .insertOne(new Document("_id", 1).append("name", "pen").append("size", new Document("w", 2)));
        backup = client.getDatabase("shop").getCollection("backup");
        backup.insertOne(new Document("_id", 1).append("name", "ink").append("size", new Document("w", 5)));
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        client.close();
        server.close();
    }

    @Test
    void selectedSourceFieldsAreCopiedToTheTargetDocument() throws Exception {
        DocumentField source = DocumentConverter.toRootField(
                client.getDatabase("shop").getCollection("items").find().first());
        SyncViewContainer view = new SyncViewContainer(shell, null, false, true) {
            @Override
            protected void createToolbars(Composite parent) {
            }

            @Override
            protected void createButtonRows(Composite parent) {
            }

            @Override
            protected void showPage(int page) {
            }

            @Override
            public void setProfile(ComparisonConfig profile) {
            }
        };

        assertTrue(new DocsViewControllerMongo(null).applyToDocumentList(
                List.of(source.getField("name"), ((FieldList) source.getField("size")).getField("w")), null,
                CompareOptions.TARGET, connection, "shop", "items", connection, "shop", "backup", view, true));

        Document copied = new Document("_id", 1).append("name", "pen").append("size", new Document("w", 2));
        long end = System.currentTimeMillis() + 5000;
        while (!copied.equals(backup.find().first()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(copied, backup.find().first());
    }
}
