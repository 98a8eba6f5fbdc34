package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.AppPaths;
import t3.utils.session.SessionState;
import t3.utils.tree.ConnectionNode;
import testsupport.TestMongoServer;

/**
 * The connection tree's state as a normal exit saves it (its descriptor, written as JSON to the
 * session file) and as the next start reads it back (SessionState.load, then the main window
 * rebuilds its tree from the registered descriptor). The saved entries come back as documents,
 * which the restore must read as maps.
 */
class TreeStateRestoreTest {

    @Test
    void treeStateSavedAtExitIsReadAtNextStart() throws Exception {
        Path settings = Files.createTempDirectory("treestate");
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.toString());
        Path sessionFile = settings.resolve("session.json");
        AppWindow first = AppWindow.create(new Shell(Display.getDefault()));
        ConnectionController controller = new ConnectionController(first);
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            controller.getConnections().add(ConnectionNode.create(connection));
            first.getTreeWrapper().refreshView(false);
            first.getTreeWrapper().getTree().getItem(0).setExpanded(true);

            // What SessionState writes for the tree when the main window closes.
            WindowState saved = (WindowState) first.getTreeWrapper().getStateDescriptor();
            Map<String, Object> descriptor = new LinkedHashMap<>(saved.toMap());
            descriptor.put("class", WindowState.class.getName());
            Files.writeString(sessionFile, new Document("descriptors", List.of(descriptor)).toJson(),
                    StandardCharsets.UTF_8);
            assertTrue(Files.readString(sessionFile).contains("\"expanded\": true"));

            SessionState.load(sessionFile);
            assertFalse(SessionState.getInstance().hasFailedRestore());
            AppWindow next = AppWindow.create(new Shell(Display.getDefault()));
            new ConnectionController(next);
            while (Display.getDefault().readAndDispatch()) {
                // the restore's UI work runs here
            }
            assertFalse(next.getTreeWrapper().getTree().isDisposed());
            // the windows of later tests start with an empty tree, not this one
            t3.utils.layout.TabRegistry.getInstance().register(new WindowState(Map.of("connectionNodes", List.of())));
        }
    }
}
