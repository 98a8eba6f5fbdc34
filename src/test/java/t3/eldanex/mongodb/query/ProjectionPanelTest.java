package t3.eldanex.mongodb.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The projection rows of the visual query builder: a find's projection read into rows and written
 * back, rows left out by their check box, a row moved by drag and drop.
 */
class ProjectionPanelTest {

    private Shell shell;
    private ProjectionPanel panel;
    private final List<String> updates = new ArrayList<>();

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        QueryPanel.Controller controller = new QueryPanel.Controller() {
            @Override
            public void updateQuery() {
                updates.add(panel == null ? "" : panel.getProjectionText());
            }

            @Override
            public void focusFields() {
            }

            @Override
            public String[] getFieldNames() {
                return new String[] { "name", "tags" };
            }

            @Override
            public void refreshLayout() {
                shell.layout(true, true);
            }

            @Override
            public void setDragging(boolean dragging) {
            }
        };
        panel = new ProjectionPanel(shell, () -> updates.add("refresh"), controller);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void readsAFindProjectionIntoRowsAndWritesItBack() {
        panel.setProjection(Document.parse("{name: 1, tags: {$slice: [1, 2]}, _id: 0}"));

        assertEquals("{ \"name\": 1, \"tags\": { \"$slice\": [ 1, 2 ]}, \"_id\": 0 }", panel.getProjectionText());
    }

    @Test
    void leavesOutExcludedRowsAndMovesADroppedRow() {
        panel.setProjection(Document.parse("{a: 1, b: 1, c: 1}"));
        List<FieldEditorBase> rows = panel.container.getEditors();
        rows.get(1).setIncluded(false);
        assertEquals("{ \"a\": 1, \"c\": 1 }", panel.getProjectionText());

        // c dropped on a: the row dropped on is reported first, then the dragged one.
        panel.container.handleDrop(rows.get(0));
        panel.container.handleDrop(rows.get(2));
        assertEquals("{ \"c\": 1, \"a\": 1 }", panel.getProjectionText());
    }
}
