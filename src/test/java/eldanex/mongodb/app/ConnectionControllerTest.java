package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.bson.BsonDocument;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.eldanex.gui.collection.ValidatorInfo;
import t3.utils.AppPaths;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import testsupport.TestMongoServer;

/**
 * The connection tree's database and collection actions as ConnectionController carries them out
 * once their dialog is answered: add, rename, clear and drop a collection, then drop the database;
 * and the validator editor's save and load.
 */
class ConnectionControllerTest {

    @Test
    void treeActionsChangeTheServer() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("actions").toString());
        ConnectionController controller = new ConnectionController(AppWindow.create(new Shell(Display.getDefault())));
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoDatabase shop = client.getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            DatabaseNode database = ConnectionNode.create(connection).getDatabaseNode("shop");
            database.loadChildren(folder -> { });

            controller.createCollection(database, "customers", false, 0, 0, "", null, Optional.empty(), false, 0,
                    null, null, null);
            waitFor(() -> database.getCollection("customers") != null);
            assertTrue(collections(shop).contains("customers"));

            new ClearCollectionsTask(controller, List.of(database.getCollection("orders")), new ArrayList<>()).execute();
            assertEquals(0, shop.getCollection("orders").countDocuments());
            new RenameCollectionTask(controller, connection, database, database.getCollection("orders"), "sales").execute();
            assertEquals(List.of("customers", "sales"), collections(shop));

            controller.performDropCollections(List.of(database.getCollection("customers")));
            waitFor(() -> !collections(shop).contains("customers"));

            List<DatabaseNode> dropped = new ArrayList<>();
            new DropDatabasesTask(controller, List.of(database), dropped).execute();
            assertEquals(List.of(database), dropped);
            assertFalse(client.listDatabaseNames().into(new ArrayList<>()).contains("shop"));
        }
    }

    /** The validator editor's save and load: collMod sets the validator, level and action, listCollections gives them back. */
    @Test
    void aValidatorIsSetAndReadBack() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            ValidatorInfo set = new ValidatorInfo();
            set.validator = BsonDocument.parse("{n: {$gt: 0}}");
            set.validationLevel = "moderate";
            set.validationAction = "warn";
            new ModifyValidatorTask(null, connection, "shop", "orders", set).execute();

            ValidatorInfo read = new ValidatorInfo();
            new LoadCollectionOptionsTask(null, connection, "shop", "orders", read).execute();
            assertTrue(set.isSameAs(read));
        }
    }

    private static List<String> collections(MongoDatabase database) {
        return database.listCollectionNames().into(new ArrayList<>()).stream().sorted().toList();
    }

    /** Runs the UI events the actions post until the server shows their result. */
    private static void waitFor(BooleanSupplier done) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
