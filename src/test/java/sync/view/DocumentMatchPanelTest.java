package sync.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.KeyRelation;
import app.evnorio.MatchRuleList;
import app.utils.connman.Connection2;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import testsupport.TestMongoServer;

/**
 * Two documents matched by a key are fetched and shown side by side, each field marked with what
 * differs: changed on both sides, or present on one side with a placeholder on the other.
 */
class DocumentMatchPanelTest {

    @Test
    void showsTheMatchedDocumentsWithTheirDifferences() {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("a").insertOne(new Document("_id", 7).append("sku", "x").append("qty", 1).append("note", "old"));
            client.getDatabase("shop").getCollection("b").insertOne(new Document("_id", 9).append("sku", "x").append("qty", 2));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);
            ComparisonConfig config = new ComparisonConfig(new CollectionConfig(null, "shop", "a", "{}", "{}"),
                    new CollectionConfig(null, "shop", "b", "{}", "{}"), false, new MatchRuleList(), FieldFilterMode.ALL_FIELDS,
                    new MatchRuleList(), new MatchRuleList());
            KeyRelation relation = new KeyRelation(Map.of("sku", "x"));
            relation.getForwardIndex().add(7);
            relation.getReverseIndex().add(9);

            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            try {
                DocumentMatchPanel panel = new DocumentMatchPanel(shell);
                panel.setSourceConnection(connection);
                panel.setTargetConnection(connection);
                panel.setProfile(config);
                panel.loadItems(relation);
                long deadline = System.currentTimeMillis() + 20_000;
                while (panel.sourceDocs.isEmpty() && System.currentTimeMillis() < deadline) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
                assertFalse(panel.sourceDocs.isEmpty(), "the pair was not shown");
                DocumentField source = panel.sourceDocs.getItem(0);
                DocumentField target = panel.targetDocs.getItem(0);
                assertEquals(DiffKind.IDENTICAL, source.findChild("sku").getMatchMode());
                assertEquals(DiffKind.DIFFERING_SOURCE_SIDE, source.findChild("qty").getMatchMode());
                assertEquals(DiffKind.DIFFERING_TARGET_SIDE, target.findChild("qty").getMatchMode());
                assertEquals(DiffKind.SOURCE_ONLY_SOURCE_SIDE, source.findChild("note").getMatchMode());
                // The field missing on the target gets a placeholder there, linked to the real one.
                assertEquals(DiffKind.SOURCE_ONLY_TARGET_SIDE, target.findChild("note").getMatchMode());
                assertEquals(source.findChild("note"), target.findChild("note").getPrev());
                assertNull(source.findChild("missing"));
                assertEquals(List.of(source), panel.sourcePane.getTreePanel().getViewer().getInput());
            } finally {
                shell.dispose();
            }
        }
    }
}
