package app.explorer.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.sharing.ItemType;
import app.sharing.SharedFolder;
import app.sharing.ResourceType;
import app.task.ui.TaskType;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.AppPaths;
import t3.tasks.IdFormatter;
import t3.tasks.ReadOnlyCheck;
import t3.utils.JsonStore;
import t3.veltavio.connection.SqlConnection;

/**
 * My Resources: a query saved into the local root folder (as the new-query dialog saves it) is
 * kept in the find-queries file and shows under the local folder's "My queries" node; saved
 * connections, SQL connections, tasks and query folders show in their own folders; the tree follows
 * what is saved, renamed or deleted after it was shown.
 */
class MyResourcesTreeTest {

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("my-resources").toString());
    }

    @Test
    void savedQueryIsStoredAndListedUnderMyQueries() {
        Bookmark query = new Bookmark("Big orders", "{ \"total\": { \"$gt\": 100 } }",
                ResourceType.QUERY.getSpecificTypeString());
        query.setParentUuid(ResourceRegistry.getRootId());
        assertTrue(ResourceRegistry.placeOnTree(query, true));

        // Other tests in the same run may have saved queries of their own into the same stores.
        List<Map> stored = (List<Map>) JsonStore.getInstance().load(AppPaths.resolve("find-queries.settings")).get("bookmarks");
        assertTrue(stored.stream().anyMatch(m -> "Big orders".equals(m.get("name"))));

        QueriesFolder queries = new LocalResourcesFolder(ItemType.BOOKMARK).getBookmarkFolder();
        List<String> names = ((Collection<TreeNode2>) queries.getChildren()).stream()
                .map(TreeNode2::getName).collect(Collectors.toList());
        assertTrue(names.contains("Big orders"), names::toString);
        assertTrue(queries.getName().startsWith("My queries ("));
    }

    private static List<String> names(Collection<?> nodes) {
        return nodes.stream().map(n -> ((TreeNode2) n).getName()).collect(Collectors.toList());
    }

    @Test
    void savedConnectionsSqlConnectionsAndTasksAreListedInTheirFolders() throws Exception {
        Connection3 mongo = new Connection3();
        mongo.setName("Shop server");
        assertTrue(ConnectionManager.getInstance().store(mongo));
        SqlConnection sql = new SqlConnection();
        sql.setName("Billing");
        assertTrue(SqlConnectionManager.getInstance().store(sql));
        IdFormatter.getInstance().save(new ReadOnlyCheck("Nightly import", TaskType.JSON_IMPORT, Map.of()));

        LocalResourcesFolder local = new LocalResourcesFolder(null);

        assertTrue(names(local.getMongoFolder().getChildren()).contains("Shop server"));
        assertTrue(names(local.getSqlFolder().getChildren()).contains("Billing"));
        assertTrue(names(new LocalResourcesFolder(ItemType.TASK).getTaskFolder().getChildren()).contains("Nightly import"));
    }

    @Test
    void querySavedInAFolderIsListedUnderThatFolder() {
        RecentFolder folder = new RecentFolder("Reports", Instant.now());
        folder.setParentUuid(ResourceRegistry.getRootId());
        assertTrue(ResourceRegistry.placeOnTree(folder, true));
        Bookmark daily = new Bookmark("Daily", "{}", ResourceType.QUERY.getSpecificTypeString());
        daily.setParentUuid(folder.getUuid());
        assertTrue(ResourceRegistry.placeOnTree(daily, true));

        QueriesFolder queries = new LocalResourcesFolder(ItemType.BOOKMARK).getBookmarkFolder();

        TreeNode2 reports = ((Collection<TreeNode2>) queries.getChildren()).stream()
                .filter(n -> "Reports".equals(n.getName())).findFirst().orElseThrow();
        assertTrue(names(reports.getChildren()).contains("Daily"), names(reports.getChildren())::toString);
        assertFalse(names(queries.getChildren()).contains("Daily"));
    }

    @Test
    void theShownTreeFollowsTaskFoldersAndConnectionsSavedLater() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            TreeModel model = new TreeModel(null, new TreeViewer(shell), null);
            model.loadAsync().join();
            LocalResourcesFolder local = (LocalResourcesFolder) model.getRootNodes().get(0);
            ReadOnlyCheck folder = ReadOnlyCheck.folder("Weekly");

            IdFormatter.getInstance().save(folder);
            assertTrue(names(local.getTaskFolder().getChildren()).contains("Weekly"));
            IdFormatter.getInstance().rename(folder, "Monthly");
            assertTrue(names(local.getTaskFolder().getChildren()).contains("Monthly"));
            IdFormatter.getInstance().delete(folder);
            assertFalse(names(local.getTaskFolder().getChildren()).contains("Monthly"));
            SqlConnection sql = new SqlConnection();
            sql.setName("Reporting");
            SqlConnectionManager.getInstance().store(sql);
            assertTrue(names(local.getSqlFolder().getChildren()).contains("Reporting"));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void connectionFoldersOfASharedFolderAreNamedShared() {
        SharedFolder shared = new SharedFolder();
        shared.setId(new ObjectId());
        shared.setName("Team");

        ConnectionNode team = new ConnectionNode(shared, null);

        assertEquals("Shared connections (0)", team.getMongoFolder().getName());
        assertEquals("Shared SQL connections (0)", team.getSqlFolder().getName());
        assertTrue(new LocalResourcesFolder(null).getMongoFolder().getName().startsWith("My connections ("));
    }
}
