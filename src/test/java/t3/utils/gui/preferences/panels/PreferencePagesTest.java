package t3.utils.gui.preferences.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsView;
import app.utils.docsview.SortMode;
import app.utils.document.FieldType;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.accel.ActionIds;
import t3.utils.ad.enums.ViewMode;
import t3.utils.accel.ShortcutTable;
import t3.utils.executable.ToolLocator;
import t3.utils.gui.colorpresets.ColorPreset;
import t3.utils.properties.AppSettings;
import t3.utils.properties.PropertySync;
import t3.utils.settings.store.QueryPreferencesStore;
import testsupport.TestMongoServer;

/**
 * What each page of the preferences saves is read back where the program uses it: by the
 * collection tab, the document views, the editors, the key bindings and the tool runner.
 */
class PreferencePagesTest {

    @TempDir
    Path dir;

    private Display display;
    private Shell shell;
    private Map<String, Object> before;

    @BeforeEach
    void open() {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, dir.toString());
        display = Display.getDefault();
        shell = new Shell(display);
        before = AppSettings.getInstance().toMap();
    }

    @AfterEach
    void close() {
        shell.dispose();
        AppSettings.getInstance().applyProperties(before);
        QueryPreferencesStore.getInstance().setAutoRunQuery(true);
        System.clearProperty(AppPaths.SETTINGS_DIR_PROPERTY);
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof Button ? ((Button) child).getText()
                    : child instanceof Label ? ((Label) child).getText() : null))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Button button, boolean selected) {
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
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

    @Test
    void aCollectionTabOpensWithoutRunningAndShowsThePageSizeOfThePreferences() throws Exception {
        LicenseServer licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            for (int i = 0; i < 30; i++) {
                client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", i));
            }
            QueryPreferencesPage query = new QueryPreferencesPage(shell);
            click(find(shell, Button.class, "Automatically execute the query when opening Collection tab"), false);
            query.performOk();
            ViewOptionsPage tree = ViewOptionsPage.treeView(shell);
            Text pageSize = find(tree.getControl(), Text.class, null);
            pageSize.setText("0");
            assertNotNull(tree.validate(), "a page size below 1 is refused");
            pageSize.setText("12");
            assertNull(tree.validate());
            tree.performOk();

            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            CollectionTab tab = window.openCollectionTab(connection, "shop", "items", "test");
            long end = System.currentTimeMillis() + 500;
            spinUntil(() -> System.currentTimeMillis() > end);
            DocsView view = tab.getDocsView();
            assertTrue(view == null || view.getDocuments().isEmpty(), "the tab ran its query on opening");
            tab.runPanelAction();
            spinUntil(() -> tab.getDocsView() != null && tab.getDocsView().getDocuments().size() == 12);
        } finally {
            System.clearProperty("licensePortalApiUrl");
            LicenseChecker.refreshLicenseState();
            licenseServer.close();
        }
    }

    @Test
    void theViewsShowTheColoursOfTheColorsPageAfterARestart() {
        ColorsPreferencePage colors = new ColorsPreferencePage(shell);
        click(find(colors.getControl(), Button.class, "Use colors"), false); // the Tree View tab's
        colors.performOk();
        AppSettings saved = new AppSettings(true);
        saved.applyProperties(AppSettings.getInstance().toMap());
        assertTrue(new PropertySync(saved).save());
        AppSettings reloaded = new AppSettings(true);
        assertTrue(new PropertySync(reloaded).load());
        AppSettings.getInstance().applyProperties(reloaded.toMap());

        DocsView view = new DocsView(shell, null, null, null);
        view.setDocuments(List.of(new Document("name", "pen")));
        view.getTreeView().getTree().expandAll();
        TreeItem name = view.getTreeView().getTree().getTree().getItem(0).getItem(0);
        assertNull(name.getData("org.eclipse.jfacestyled_label_key_1"), "the tree's colours are off");
        assertEquals(ColorPreset.GREEN.getRGB(), AppSettings.getInstance()
                .getColorScheme(AppSettings.TABLE_VIEW_COLORS, null).getColorIfEnabled(FieldType.STRING).getRGB());

        AppSettings.getInstance().applyProperties(before);
        view.setDocuments(List.of(new Document("name", "pen")));
        view.getTreeView().getTree().expandAll();
        name = view.getTreeView().getTree().getTree().getItem(0).getItem(0);
        StyleRange[] ranges = (StyleRange[]) name.getData("org.eclipse.jfacestyled_label_key_1");
        assertEquals(ColorPreset.GREEN.getRGB(), ranges[0].foreground.getRGB());
    }

    @Test
    void theTreeAndTableViewPagesSetTheKeyOrderAndTheEmbeddedColumnsOfTheViews() {
        ViewOptionsPage tree = ViewOptionsPage.treeView(shell);
        click(find(tree.getControl(), Button.class, "Sort keys alphabetically"), true);
        tree.performOk();
        TableViewConfigPage table = new TableViewConfigPage(shell);
        // The box's note on views already opened is a dialog, closed once it shows.
        display.timerExec(300, () -> {
            Shell note = display.getActiveShell();
            if (note != null && note != shell) {
                note.close();
            }
        });
        click(table.expandEmbeddedFields, true);
        table.performOk();

        assertEquals(SortMode.Alphabetical, SortMode.getGlobal());
        DocsView view = new DocsView(shell, null, null, null);
        view.setDocuments(List.of(new Document("_id", 1).append("addr", new Document("city", "Oslo"))));
        view.setViewMode(ViewMode.TABLE_VIEW);
        assertTrue(view.getTableView().getDataSource().getColumns().stream().anyMatch(c -> c.getName().equals("city")));
    }

    @Test
    void theJsonViewAndEditorsPageSwitchesTheEditorsProposals() {
        ViewOptionsPage page = ViewOptionsPage.jsonViewAndEditors(shell);
        click(find(page.getControl(), Button.class, "Show completion proposals while typing in editors"), false);
        page.performOk();
        assertFalse(AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled());
    }

    @Test
    void aShortcutPressedOnTheShortcutsPageRunsItsAction() {
        ShortcutsPage page = new ShortcutsPage(shell);
        page.table.setSelection(new StructuredSelection(ActionIds.MAIN_MENU_FILE_CONNECT));
        Event shift = new Event();
        shift.keyCode = SWT.SHIFT;
        page.keyField.notifyListeners(SWT.KeyDown, shift);
        Event key = new Event();
        key.keyCode = 'k';
        key.character = 'k';
        key.stateMask = SWT.MOD1;
        page.keyField.notifyListeners(SWT.KeyDown, key);
        page.performOk();

        assertEquals(SWT.MOD1 | 'K', ActionIds.MAIN_MENU_FILE_CONNECT.getFirstAccelerator());
        ShortcutTable bindings = new ShortcutTable();
        List<String> ran = new ArrayList<>();
        bindings.bindingFor(ActionIds.MAIN_MENU_FILE_CONNECT).doRun(() -> ran.add("connect"));
        assertFalse(bindings.handleKeyDown('n', SWT.MOD1));
        assertTrue(bindings.handleKeyDown('k', SWT.MOD1));
        assertEquals(List.of("connect"), ran);
    }

    @Test
    void theToolRunnerTakesTheMongodumpOfTheToolLocationsPage() throws Exception {
        ToolLocationsPage page = new ToolLocationsPage(shell);
        page.tools.clearSelection();
        page.tools.setRestoreSelection(ToolLocator.createOnPath("mongorestore"));
        page.tools.setDumpSelection(ToolLocator.createUserSpecified("mongodump", dir.resolve("none").toString()));
        assertNotNull(page.validate(), "a missing executable is refused");
        Path dump = Files.createFile(dir.resolve("mongodump"));
        page.tools.clearSelection();
        page.tools.setRestoreSelection(ToolLocator.createOnPath("mongorestore"));
        page.tools.setDumpSelection(ToolLocator.createUserSpecified("mongodump", dump.toString()));
        assertNull(page.validate());
        page.performOk();
        assertEquals(dump.toString(), new Connection3().getToolLocation(AppSettings.getResolver()).resolveExecutable());
    }

    @Test
    void theCollectionHistoryPageTurnsHistoryOnWithALimitThePurgeReads() {
        CollectionHistoryPage page = new CollectionHistoryPage(shell);
        page.enabled.setSelection(true);
        click(page.sizeLimited.checkbox, true);
        page.sizeLimit.setText("5 parsecs");
        assertNotNull(page.validate(), "a size the purge cannot read is refused");
        page.sizeLimit.setText("2 GB");
        assertNull(page.validate());
        page.performOk();
        assertEquals(page.enabled.isEnabled(), AppSettings.getInstance().isHistoryEnabled());
        assertTrue(AppSettings.getInstance().isPurgeHistoryBySizeLimitEnabled());
        assertEquals(2L << 30, t3.utils.gui.common.limits.SizeLimit.fromSetting(AppSettings.getInstance().getHistorySizeLimit()).getBytes());
    }

    @Test
    void theProfilePageShowsTheLicenceAndOffersTheSignIn() {
        AccountPreferencesPage page = new AccountPreferencesPage(shell);
        assertNotNull(find(page.getControl(), Button.class, "Sign in..."));
        Label licence = (Label) page.getControl().getChildren()[0];
        assertTrue(licence.getText().startsWith("License: " + LicenseChecker.getLicense().getDisplayInfoString()),
                licence.getText());
    }
}
