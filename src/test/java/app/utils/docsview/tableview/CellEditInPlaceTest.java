package app.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocumentsEditor;
import t3.utils.ad.enums.ViewMode;
import testsupport.TestMongoServer;

/**
 * A value cell of the documents table is edited in place: a double click opens an editor on the
 * cell, and the text typed there reaches the server as a value of the field's type. A locked
 * view opens no editor.
 */
class CellEditInPlaceTest {

    private TestMongoServer server;
    private MongoClient client;
    private MongoCollection<Document> items;
    private Display display;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        items = client.getDatabase("shop").getCollection("items");
        items.insertOne(new Document("_id", 1).append("n", 3));
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setSize(800, 500);
        shell.setLayout(new FillLayout());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        client.close();
        server.close();
    }

    private void spinUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    private static <T> List<T> find(Control control, Class<T> type, List<T> into) {
        if (type.isInstance(control)) {
            into.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                find(child, type, into);
            }
        }
        return into;
    }

    /** Double-clicks the cell of column "n" in the first row; returns the text editor it opened, if any. */
    private List<Text> doubleClickN(Table table) {
        int column = 0;
        while (!"n".equals(table.getColumn(column).getText())) {
            column++;
        }
        Rectangle cell = table.getItem(0).getBounds(column);
        Event click = new Event();
        click.x = cell.x + 2;
        click.y = cell.y + 2;
        click.button = 1;
        click.count = 2;
        table.notifyListeners(SWT.MouseDown, click);
        table.notifyListeners(SWT.MouseDoubleClick, click);
        return find(table, Text.class, new ArrayList<>());
    }

    @Test
    void aValueTypedInItsCellIsWrittenWithTheFieldsType() {
        Connection3 connection = new Connection3();
        connection.attachClient(client, null);
        DocumentsEditor editor = new DocumentsEditor(shell, new DocsViewControllerMongo(null), connection, "shop", "items");
        shell.layout(true, true);
        shell.open();
        DocsView view = editor.getDocsView();
        view.setViewMode(ViewMode.TABLE_VIEW);
        editor.performAction();
        spinUntil(() -> view.getDocuments().size() == 1 && !find(view, Table.class, new ArrayList<>()).isEmpty()
                && find(view, Table.class, new ArrayList<>()).get(0).getItemCount() == 1);
        Table table = find(view, Table.class, new ArrayList<>()).get(0);
        shell.layout(true, true);
        spinUntil(() -> table.getItem(0).getBounds(1).width > 0);

        List<Text> cellEditor = doubleClickN(table);
        assertEquals(1, cellEditor.size());
        assertEquals("3", cellEditor.get(0).getText());
        cellEditor.get(0).setText("9");
        cellEditor.get(0).notifyListeners(SWT.DefaultSelection, new Event());
        spinUntil(() -> Integer.valueOf(9).equals(items.find().first().get("n")));

        editor.applyReadOnly(true);
        assertTrue(doubleClickN(table).stream().noneMatch(Text::isVisible));
    }
}
