package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.docsview.DocsView;
import t3.eldanex.gui.recent.Bookmark;
import t3.utils.queries.QueryStore;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.widgets.tabs.SessionRestorer;
import testsupport.TestMongoServer;

/**
 * The collection tab runs its query into the documents view, and that view is the one the main
 * window's edit menu acts on while the tab is active.
 */
class CollectionTabDocumentsTest {

    private LicenseServer licenseServer;
    private Shell shell;

    @BeforeEach
    void trialAndWindow() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("collection-tab").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("collection-tab-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    private static void spinUntil(BooleanSupplier condition) {
        Display display = Display.getDefault();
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

    @Test
    void theFilterOfTheTabGivesTheDocumentsOfTheView() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1).append("n", 1),
                    new Document("_id", 2).append("n", 5), new Document("_id", 3).append("n", 7)));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            // The window's start-up tabs (which may close the others) open first.
            while (Display.getDefault().readAndDispatch()) {
            }

            CollectionTab tab = window.openCollectionTab(connection, "shop", "items", "test");
            window.reloadTabs(true); // as the start does after restoring the tabs: they stay
            assertFalse(tab.isDisposed());
            tab.setQuery("{ n: { $gt: 2 } }");
            tab.setSort("{ n: -1 }");
            tab.runPanelAction();

            DocsView view = tab.getDocsView();
            spinUntil(() -> view.getDocuments().size() == 2);
            assertEquals(List.of(7, 5), view.getDocuments().stream().map(d -> d.getField("n").getValue())
                    .collect(Collectors.toList()));
            assertSame(view, window.resolveDocsView(window.getDocumentTabs()));
            // The run is in the query manager's history.
            assertTrue(QueryStore.getInstance().getItems().stream().anyMatch(b -> "{ n: { $gt: 2 } }".equals(((Bookmark) b).getText())));
            // The main window's Document menu acts on the same editor.
            assertSame(tab.getDocumentsEditor(),
                    new DocumentMenuBuilder(window, null, window::getDocumentTabs).getSelectedDocument());

            // A saved tab comes back with its query, as the next start restores it.
            Map<String, Object> saved = window.getDocumentTabs().saveState(tab.getAppTabItem(), true);
            saved.put("class", CollectionTabDescriptor.class.getName());
            AppTabItem restored = SessionRestorer.restoreTab(window.getDocumentTabs(), window.getDocumentTabs(), saved);
            assertEquals("{ n: { $gt: 2 } }", ((CollectionTab) restored.getContent()).getQueryText());
        }
    }

    @Test
    void theDocumentMenuActsOnTheSelectedOfTwoCollectionTabsAndTakesNoKeysOnceClosed() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            while (Display.getDefault().readAndDispatch()) {
            }
            window.openCollectionTab(connection, "shop", "items", "test");
            CollectionTab second = window.openCollectionTab(connection, "shop", "other", "test");
            org.eclipse.swt.widgets.Menu bar = new org.eclipse.swt.widgets.Menu(shell, SWT.BAR);
            DocumentMenuBuilder builder = new DocumentMenuBuilder(window, bar, window::getDocumentTabs);
            assertSame(second.getDocumentsEditor(), builder.getSelectedDocument());

            // Delete in a text field or the tree is theirs once the menu is closed.
            builder.install();
            org.eclipse.swt.widgets.Menu documentMenu = bar.getItem(0).getMenu();
            documentMenu.getItem(1).setAccelerator(SWT.DEL);
            documentMenu.notifyListeners(SWT.Hide, new Event());
            assertEquals(0, documentMenu.getItem(1).getAccelerator());
        }
    }

    @Test
    void theQueryCodeTabShowsTheQueryRunInEachLanguage() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            while (Display.getDefault().readAndDispatch()) {
            }
            CollectionTab tab = window.openCollectionTab(connection, "shop", "items", "test");
            tab.setQuery("{ n: { $gt: 2 } }");
            t3.utils.progress.QuickstartProgress.INSTANCE.initialize(); // follows the features used, as the start does
            tab.setProjection("{ n: 1 }");
            tab.setSort("{ n: -1 }");
            tab.runPanelAction();

            org.eclipse.swt.widgets.Combo languages = (org.eclipse.swt.widgets.Combo) find(tab.queryCodeTab,
                    org.eclipse.swt.widgets.Combo.class);
            org.eclipse.swt.custom.StyledText code = (org.eclipse.swt.custom.StyledText) find(tab.queryCodeTab,
                    org.eclipse.swt.custom.StyledText.class);
            assertEquals(List.of("MongoDB Shell", "Node.js", "Java (2.x driver API)", "Java (4.x driver API)", "C#",
                    "Python", "PHP", "Ruby"), List.of(languages.getItems()));
            for (String language : languages.getItems()) {
                languages.select(languages.indexOf(language));
                languages.notifyListeners(SWT.Selection, new Event());
                String text = code.getText().replaceAll("\\s", "");
                assertTrue(text.contains("items") && text.contains("$gt") && text.contains("-1"), language + ": " + text);
            }
            languages.select(0);
            languages.notifyListeners(SWT.Selection, new Event());
            assertTrue(code.getText().replaceAll("\\s", "").contains(
                    "find({\"n\":{\"$gt\":2}},{\"n\":1}).sort({\"n\":-1})"), code.getText());
        }
    }

    @Test
    void nextPageStopsAtTheLastPage() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            for (int i = 0; i < 30; i++) {
                client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", i));
            }
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            while (Display.getDefault().readAndDispatch()) {
            }
            CollectionTab tab = window.openCollectionTab(connection, "shop", "items", "test");
            tab.setPageSize(12);
            tab.runPanelAction();
            DocsView view = tab.getDocsView();
            spinUntil(() -> view.getDocuments().size() == 12);
            ToolItem next = java.util.Arrays.stream(((ToolBar) tab.getChildren()[0]).getItems())
                    .filter(i -> i.getText().equals("Next page")).findFirst().orElseThrow();
            for (int first : new int[] { 12, 24, 24 }) {
                next.notifyListeners(SWT.Selection, new Event());
                long end = System.currentTimeMillis() + 500; // a page past the last would come by then
                spinUntil(() -> System.currentTimeMillis() > end && !view.getDocuments().isEmpty()
                        && view.getDocuments().get(0).getField("_id").getValue().equals(first));
            }
            assertEquals(6, view.getDocuments().size());
        }
    }

    private static org.eclipse.swt.widgets.Control find(org.eclipse.swt.widgets.Composite parent, Class<?> type) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof org.eclipse.swt.widgets.Composite) {
                org.eclipse.swt.widgets.Control found = find((org.eclipse.swt.widgets.Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theIndexChosenAsHintGoesWithTheQuery() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1).append("n", 1));
            client.getDatabase("shop").getCollection("items").createIndex(new Document("n", 1),
                    new com.mongodb.client.model.IndexOptions().name("by_n"));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            while (Display.getDefault().readAndDispatch()) {
            }
            CollectionTab tab = window.openCollectionTab(connection, "shop", "items", "test");
            ComboOwner hint = (ComboOwner) find(tab, ComboOwner.class);
            Object byN = hint.combo.getElementAt(0); // _id_ is offered only on request
            assertEquals("by_n", ((Document) byN).get("name"));
            hint.combo.setSelection(new StructuredSelection(byN));
            hint.combo.getCombo().notifyListeners(SWT.Selection, new Event());
            tab.setQuery("{ n: 1 }");
            tab.runPanelAction();
            org.eclipse.swt.custom.StyledText code = (org.eclipse.swt.custom.StyledText) find(tab.queryCodeTab,
                    org.eclipse.swt.custom.StyledText.class);
            assertTrue(code.getText().replaceAll("\\s", "").contains(".hint(\"by_n\")"), code.getText());
        }
    }

    @Test
    void aReferenceOpensTheDocumentItNamesWhereItsFieldLastPointed() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            org.bson.types.ObjectId city = new org.bson.types.ObjectId();
            client.getDatabase("shop").getCollection("cities").insertOne(new Document("_id", city));
            client.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("city", city)
                    .append("home", new com.mongodb.DBRef("cities", city)));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            while (Display.getDefault().readAndDispatch()) {
            }
            CollectionTab tab = window.openCollectionTab(connection, "shop", "people", "test");
            tab.runPanelAction();
            DocsView view = tab.getDocsView();
            spinUntil(() -> view.getDocuments().size() == 1); // its DBRef shows (that ended the program)
            String query = "{ _id: ObjectId(\"" + city.toHexString() + "\") }";
            // A DBRef names its collection; an id is looked up where its field last pointed, asked once
            for (String[] step : new String[][] { { "home", null }, { "city", "shop.people" }, { "city", "shop.cities" } }) {
                view.getTreeView().getTree().setSelection(new StructuredSelection(view.getDocuments().get(0).getField(step[0])), true);
                String[] offered = { null };
                if (step[1] != null) {
                    Display.getDefault().timerExec(300, () -> {
                        Shell dialog = Display.getDefault().getActiveShell();
                        org.eclipse.swt.widgets.Text target = (org.eclipse.swt.widgets.Text) find(dialog, org.eclipse.swt.widgets.Text.class);
                        offered[0] = target.getText();
                        target.setText("shop.cities");
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    });
                }
                tab.getDocumentsEditor().followReference();
                assertEquals(step[1], offered[0]);
                CollectionTab opened = (CollectionTab) window.getDocumentTabs().getSelectedItem().getContent();
                assertEquals("cities", opened.getCollectionName());
                assertEquals(query, opened.getQueryText());
                window.getDocumentTabs().getSelectedItem().dispose();
            }
        }
    }

    @Test
    void theTabsDeleteRemovesTheSelectedDocument() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            while (Display.getDefault().readAndDispatch()) {
            }
            CollectionTab tab = window.openCollectionTab(connection, "shop", "items", "test");
            tab.runPanelAction();
            DocsView view = tab.getDocsView();
            spinUntil(() -> view.getDocuments().size() == 2);
            // a click on the first row of the unfocused tree: GTK selects the row, then gives focus
            view.getTreeView().getTree().setSelection(new StructuredSelection(view.getDocuments().get(0)));
            view.getTreeView().getControl().notifyListeners(SWT.FocusIn, new Event());
            ToolItem delete = java.util.Arrays.stream(((ToolBar) tab.getChildren()[0]).getItems())
                    .filter(i -> i.getText().equals("Delete")).findFirst().orElseThrow();
            Display.getDefault().timerExec(300, () -> { // OK on the confirmation, if one is asked
                Shell confirm = Display.getDefault().getActiveShell();
                if (confirm != null && confirm != shell) {
                    confirm.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                }
            });
            delete.notifyListeners(SWT.Selection, new Event());
            spinUntil(() -> client.getDatabase("shop").getCollection("items").countDocuments() == 1);
        }
    }
}
