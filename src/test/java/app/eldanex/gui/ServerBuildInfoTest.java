package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.uuid.DocumentConverter;
import eldanex.mongodb.app.ConnectionController;
import t3.eldanex.gui.stats.ServerBuildInfoTab;
import t3.utils.AppPaths;
import t3.utils.tree.ConnectionNode;
import testsupport.TestMongoServer;

/**
 * Server Info > Server Build Info on a database node opens the build info of the node's server.
 */
class ServerBuildInfoTest {

    @Test
    void buildInfoOfADatabaseNodeShowsTheServersVersion() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("buildinfo").toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            window.setTreeInput(new ArrayList<>(List.of(root)));
            window.getTreeWrapper().select(root.getDatabaseNode("shop"), false);

            ServerBuildInfoTab tab = window.openServerBuildInfoFor(null);
            long end = System.currentTimeMillis() + 5000;
            while (tab.getDocsView().getDocuments().isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            Document shown = DocumentConverter.toDocument(tab.getDocsView().getDocuments().get(0));
            assertEquals(client.getDatabase("admin").runCommand(new Document("buildInfo", 1)).get("version"),
                    shown.get("version"));
        } finally {
            shell.dispose();
        }
    }
}
