package app.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.capture.CaptureSettings;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocsViewHost;
import app.utils.docsview.DocumentEditor;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.DocumentsEditor;
import app.utils.document.DocumentSet;
import app.utils.document.DocumentValue;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentSerializer;
import t3.utils.accel.ShortcutTable;
import t3.utils.ad.enums.ViewMode;
import t3.utils.mongo.json.parser.JsonParser2;
import testsupport.TestMongoServer;

/**
 * The table view of a documents view on screen: one row per document, one column per field with
 * the key first, cells in shell notation, and the view stepped into when a document is selected
 * and its embedded document opened; Delete on several selected rows deletes each row's document.
 */
class DocsTableViewTest {

    private Display display;
    private Shell shell;

    @BeforeEach
    void open() {
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private static Table tableOf(DocsViewHost host) {
        for (Control control : host.getTableView().getChildren()) {
            if (control instanceof Table) {
                return (Table) control;
            }
        }
        throw new AssertionError("no table");
    }

    private static List<String> headers(Table table) {
        return Arrays.stream(table.getColumnOrder()).mapToObj(table::getColumn).map(TableColumn::getText)
                .collect(Collectors.toList());
    }

    private static List<String> row(Table table, int index) {
        return Arrays.stream(table.getColumnOrder()).mapToObj(column -> table.getItem(index).getText(column))
                .collect(Collectors.toList());
    }

    @Test
    void documentsShowAsRowsAndEmbeddedDocumentsOpenAsTheirOwnTable() throws Exception {
        DocsViewHost host = new DocsViewHost(shell, new Editor(), new DocumentSerializer(), new ShortcutTable());
        DocumentSet set = DocumentSet.ofName("items");
        set.add(new JsonParser2().parseFields("{_id: 1, name: 'pen', address: {city: 'Oslo'}}", true));
        set.add(new JsonParser2().parseFields("{_id: 2, name: 'ink', n: NumberLong(5)}", true));
        host.setDocument(set);
        shell.setSize(800, 400);
        shell.layout(true, true);

        Table table = tableOf(host);
        assertEquals(List.of("_id", "name", "address", "n"), headers(table));
        assertEquals(2, table.getItemCount());
        assertEquals(List.of("1", "\"pen\"", "{\"city\": \"Oslo\"}", ""), row(table, 0));
        assertEquals(List.of("2", "\"ink\"", "", "NumberLong(5)"), row(table, 1));

        // Stepping into the first document's address shows its fields under the document's key.
        TableDataSource inner = host.getDataSource()
                .selectColumn(((app.utils.document.DocumentField) set.getRecords().get(0)).getField("address"));
        host.showDataSource(inner);
        assertEquals(List.of("_id", "city"), headers(tableOf(host)));
        assertEquals(List.of("1", "\"Oslo\""), row(tableOf(host), 0));
    }

    @Test
    void eachColumnKeepsItsOwnWidthSoTheLaterOnesStayOnScreen() throws Exception {
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        shell.setSize(1600, 400);
        DocsViewHost host = new DocsViewHost(shell, new Editor(), new DocumentSerializer(), new ShortcutTable());
        shell.open();
        DocumentSet set = DocumentSet.ofName("people");
        set.add(new JsonParser2().parseFields("{_id: 1, name: 'a', age: 3, city: 'x', address: 'y', email: 'e'}", true));
        host.setDocument(set);
        while (display.readAndDispatch()) {
        }
        // Built again while hidden, as when the view is switched to Table (GTK then sizes each new
        // column's predecessor to fill the table), and once more, as the next run does.
        host.getTableView().setVisible(false);
        host.showDataSource(host.getDataSource());
        host.getTableView().setVisible(true);
        host.showDataSource(host.getDataSource());
        while (display.readAndDispatch()) {
        }

        List<Integer> widths = Arrays.stream(tableOf(host).getColumns()).map(TableColumn::getWidth).toList();
        assertEquals(6, widths.size());
        // GTK widens the column before the one being made; that width is not kept.
        assertEquals(List.of(widths.get(0)), widths.subList(0, 5).stream().distinct().toList(), widths.toString());
    }

    @Test
    void deleteRemovesTheDocumentsOfEverySelectedRow() {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoCollection<Document> items = client.getDatabase("shop").getCollection("items");
            for (int i = 1; i <= 4; i++) {
                items.insertOne(new Document("_id", i).append("name", "n" + i));
            }
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            shell.setLayout(new FillLayout());
            shell.setSize(800, 500);
            DocumentsEditor editor = new DocumentsEditor(shell, new DocsViewControllerMongo(null), connection, "shop", "items");
            shell.layout(true, true);
            shell.open();
            editor.getDocsView().setViewMode(ViewMode.TABLE_VIEW);
            editor.performAction();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && editor.getDocsView().getDocuments().size() < 4) {
                display.readAndDispatch();
            }
            // A click on the first row's name, then the rows of 1, 2 and 3 taken with shift.
            Table table = tableOf(editor.getDocsView().getTableView());
            shell.layout(true, true);
            while (System.currentTimeMillis() < end && table.getItem(0).getBounds(1).width <= 0) {
                display.readAndDispatch();
            }
            Rectangle cell = table.getItem(0).getBounds(1);
            Event click = new Event();
            click.x = cell.x + 2;
            click.y = cell.y + 2;
            click.button = 1;
            table.notifyListeners(SWT.MouseDown, click);
            table.setSelection(0, 2);
            assertTrue(editor.getFilterQuery().hasDeleteDoc());

            // The confirmation is read and accepted once it shows.
            List<String> asked = new ArrayList<>();
            display.timerExec(500, () -> {
                Shell dialog = Arrays.stream(display.getShells()).filter(d -> "Delete Documents".equals(d.getText()))
                        .findFirst().orElseThrow();
                for (Control control : all(dialog, new ArrayList<>())) {
                    if (control instanceof Label && !((Label) control).getText().isEmpty()) {
                        asked.add(((Label) control).getText());
                    } else if (control instanceof Button && "OK".equals(((Button) control).getText())) {
                        control.notifyListeners(SWT.Selection, new Event());
                    }
                }
            });
            editor.deleteSelectedDocuments();
            assertEquals(List.of("Delete 3 document(s) from shop.items?"), asked);
            end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && items.countDocuments() > 1) {
                display.readAndDispatch();
            }
            assertEquals(List.of(4), items.find().map(d -> d.get("_id")).into(new ArrayList<>()));
            while (display.readAndDispatch()) {
            }
        }
    }

    private static List<Control> all(Control control, List<Control> into) {
        into.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                all(child, into);
            }
        }
        return into;
    }

    /** Edits nothing; the view only reads. */
    private static final class Editor implements DocumentEditor {
        @Override
        public boolean isReadOnly() {
            return true;
        }

        @Override
        public void refresh() {
        }

        @Override
        public void setValue(DocumentValue value, FieldType type, Object newValue, CaptureSettings capture) {
        }

        @Override
        public void setValueAt(DocumentValue row, List columnPath, int index, String previousValue, FieldType type,
                Object newValue, DocumentScope scope, CaptureSettings capture) {
        }

        @Override
        public CaptureSettings getCaptureSettings() {
            return null;
        }

        @Override
        public void cancelOperation() {
        }
    }
}
