package app.explorer.nodes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.sharing.ItemType;
import app.sharing.ResourceType;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.AppPaths;
import t3.utils.JsonStore;

/**
 * My Resources: a query saved into the local root folder (as the new-query dialog saves it) is
 * kept in the find-queries file and shows under the local folder's "My queries" node.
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
}
