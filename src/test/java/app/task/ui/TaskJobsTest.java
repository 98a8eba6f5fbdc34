package app.task.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DocumentTabs;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import eldanex.mongodb.app.ConnectionController;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskCollectionDialog;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.model.ScriptTarget;
import t3.eldanex.gui.model.ScriptUnit;
import dbtool.utils.export.FileDataSource;
import t3.tasks.IdFormatter;
import t3.tasks.ReadOnlyCheck;
import t3.utils.AppPaths;
import t3.utils.ExecutableFinder;
import t3.utils.LicenseChecker;
import t3.utils.ProcessTask;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.wizard.pages.options.ExportFormat;
import stubs.license.LicenseServer;
import t3.veltavio.connection.SqlConnection;
import testsupport.TestMongoServer;
import testsupport.TestSqlServer;

/**
 * Tasks from the main window: an import, an export and an IntelliShell script saved as tasks open
 * in their tabs with what they saved, are stored again from the tab, and run after the store is
 * read anew (a restart); the task dialog stores a name and a schedule and refuses an empty name.
 */
class TaskJobsTest {

    @TempDir
    Path dir;
    private static Shell shell;
    private static TestMongoServer server;
    private static MongoClient client;
    private static Connection3 connection;

    @BeforeAll
    static void window() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("task-jobs").toString());
        IdFormatter.getInstance().load();
        shell = new Shell(Display.getDefault());
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
        AppWindow window = AppWindow.create(shell);
        new ConnectionController(window);
        connection = new Connection3();
        connection.setName("local");
        connection.setHostAndPort(server.host(), server.port());
        assertTrue(ConnectionManager.getInstance().store(connection));
        while (Display.getDefault().readAndDispatch()) {
        }
    }

    @AfterAll
    static void close() {
        // the runs report their end to the window's operations pane after their work is done
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        shell.dispose();
        client.close();
        server.close();
    }

    private static void spinUntil(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 30000;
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

    /**
     * Stores the task, opens it in its tab, saves it from the tab and reads the store anew. A
     * dialog the save opens (a field left empty) is closed and fails the test.
     */
    private ReadOnlyCheck openSaveAndReload(ReadOnlyCheck task) throws Exception {
        IdFormatter.getInstance().save(task);
        DocumentTabs.getInstance().openTask(task);
        ProcessTask tab = (ProcessTask) AppWindow.getInstance().getDocumentTabs().getActiveItem().getContent();
        StringBuilder dialogs = new StringBuilder();
        Display.getDefault().timerExec(500, () -> {
            for (Shell open : Display.getDefault().getShells()) {
                if (open != shell && open.isVisible()) {
                    dialogs.append(open.getText());
                    open.close();
                }
            }
        });
        tab.save();
        assertEquals("", dialogs.toString(), "saving the tab asked for something");
        IdFormatter.getInstance().load();
        return IdFormatter.getInstance().findById(task.getUuid());
    }

    @Test
    void aJsonImportTaskKeepsItsSourceAndItsRunInsertsTheDocuments() throws Exception {
        Path file = Files.writeString(dir.resolve("people.json"), "{\"name\": \"Ann\"}\n{\"name\": \"Bob\"}\n");
        ReadOnlyCheck task = new ReadOnlyCheck("People", TaskType.JSON_IMPORT, Map.of("type", "JSONImportUnit",
                "version", "1.0.0", "validate", true, "source", Map.of("typeId", "FILE", "path", file.toString()),
                "connectionUUID", connection.getId().toString(), "targetDatabase", "shop", "targetCollection", "people",
                "insertionMode", "INSERT_WITH_NEW_ID_ON_CLASH"));

        ReadOnlyCheck saved = openSaveAndReload(task);
        assertEquals(file.toString(), saved.getDefinition().get("sourceText"), "the tab lost the task's source file");

        TaskPresenter.run(shell, saved);
        spinUntil(() -> client.getDatabase("shop").getCollection("people").countDocuments() == 2);
    }

    @Test
    void anExportTaskKeepsItsFolderAndItsRunWritesTheFile() throws Exception {
        ExportUnit unit = ExportUnitFactory.createUnit(new CollectionSource(connection.getId(), "shop", "orders"), ExportFormat.JSON);
        unit.setTarget(new ExportSelection(FileDataSource.fromPath(dir.resolve("elsewhere.json"))));
        ReadOnlyCheck task = new ReadOnlyCheck("Orders", TaskType.EXPORT, Map.of("units", List.of(unit.toMap()), "folder", dir.toString()));

        ReadOnlyCheck saved = openSaveAndReload(task);
        assertEquals(dir.toString(), saved.getDefinition().get("folder"));

        TaskPresenter.run(shell, saved);
        Path written = dir.resolve("local/shop/orders.json");
        spinUntil(() -> Files.exists(written) && readQuietly(written).contains("\"ink\""));
    }

    @Test
    void aSqlMigrationTaskKeepsItsTablesAndItsRunCopiesTheRows() throws Exception {
        SqlConnection postgres = TestSqlServer.postgres();
        String catalog;
        try (java.sql.Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS task_pets");
            st.execute("CREATE TABLE task_pets (id integer PRIMARY KEY, name text)");
            st.execute("INSERT INTO task_pets VALUES (1, 'Rex'), (2, 'Tom')");
            ResultSet table = jdbc.getMetaData().getTables(null, "public", "task_pets", null);
            table.next();
            catalog = table.getString("TABLE_CAT");
        }
        postgres.setName("task postgres");
        SqlConnectionManager.getInstance().store(postgres);
        try (LicenseServer licenses = new LicenseServer(0)) {
            System.setProperty("licensePortalApiUrl", licenses.url());
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            Map<String, Object> pets = new HashMap<>(Map.of("schema", "public", "name", "task_pets"));
            pets.put("catalog", catalog);
            ReadOnlyCheck task = new ReadOnlyCheck("Pets", TaskType.MIGRATION_FROM_SQL, Map.of("sqlConnectionId",
                    postgres.getUuid().toString(), "database", postgres.getDatabaseName(), "tables", List.of(pets),
                    "mongoConnectionId", connection.getId().toString(), "targetDatabase", "zoo",
                    "conflictMode", "INSERT_WITH_NEW_ID_ON_CLASH", "errorMode", "ABORT"));
            IdFormatter.getInstance().save(task);
            DocumentTabs.getInstance().openTask(task);
            // the tab lists the tables off the UI thread and checks the saved one again
            Table tables = (Table) find(AppWindow.getInstance().getDocumentTabs().getActiveItem().getContent(), Table.class);
            spinUntil(() -> tables.getItemCount() > 0 && Arrays.stream(tables.getItems()).anyMatch(i -> i.getChecked()));

            ReadOnlyCheck saved = openSaveAndReload(task);
            assertEquals(List.of(pets), saved.getDefinition().get("tables"));
            assertEquals("zoo", saved.getDefinition().get("targetDatabase"));

            TaskPresenter.run(shell, saved);
            spinUntil(() -> client.getDatabase("zoo").getCollection("task_pets").countDocuments() == 2);
        } finally {
            LicenseChecker.refreshLicenseState();
        }
    }

    private static Control find(Control control, Class<?> type) {
        if (type.isInstance(control)) {
            return control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                Control found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String readQuietly(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    void aScriptTaskRunsItsUnitIntoItsTargetFileInAFolderNotMadeYet() throws Exception {
        Assumptions.assumeTrue(!ExecutableFinder.findOnPath("mongosh").isEmpty(), "mongosh is not on the PATH");
        Path output = dir.resolve("local/shop/ink.txt");
        ScriptUnit unit = ScriptUnit.create(UUID.randomUUID(), new DatabaseExportSource(connection.getId(), "shop"));
        unit.setUnitNumber(1);
        unit.setScript("db.orders.find({item: 'ink'})");
        unit.setTarget(new ScriptTarget(FileDataSource.fromPath(output)));
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        job.setUnits(List.of(unit));
        ReadOnlyCheck task = new ReadOnlyCheck("Ink", TaskType.INTELLISHELL_SCRIPT, job.toMap());

        ReadOnlyCheck saved = openSaveAndReload(task);

        TaskPresenter.run(shell, saved);
        spinUntil(() -> Files.exists(output) && readQuietly(output).contains("ink"));
    }

    @Test
    void aScriptTaskRunsABracelessIfWhoseElseStandsOnTheNextLine() throws Exception {
        Assumptions.assumeTrue(!ExecutableFinder.findOnPath("mongosh").isEmpty(), "mongosh is not on the PATH");
        client.getDatabase("shop").getCollection("tasklog").insertMany(List.of(new Document("n", 1), new Document("n", 2), new Document("n", 3)));
        Path output = dir.resolve("out/ifelse.txt");
        ScriptUnit unit = ScriptUnit.create(UUID.randomUUID(), new DatabaseExportSource(connection.getId(), "shop"));
        unit.setUnitNumber(1);
        unit.setScript("var n = db.tasklog.countDocuments();\nif (n > 2) print(\"long \" + n)\nelse print(\"short \" + n)\n"
                + "db.tasklog.insertOne({n: \"ifelse\"})");
        unit.setTarget(new ScriptTarget(FileDataSource.fromPath(output)));
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        job.setUnits(List.of(unit));

        TaskPresenter.run(shell, new ReadOnlyCheck("If else", TaskType.INTELLISHELL_SCRIPT, job.toMap()));
        spinUntil(() -> Files.exists(output) && readQuietly(output).contains("insertedId"));
        assertTrue(readQuietly(output).contains("long 3"), readQuietly(output));
        assertEquals(1, client.getDatabase("shop").getCollection("tasklog").countDocuments(new Document("n", "ifelse")));
    }

    @Test
    void theScriptTaskSourceDialogKeepsOkOffUntilSomethingIsPicked() {
        ScriptTaskCollectionDialog dialog = new ScriptTaskCollectionDialog(shell, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Button ok = find(dialog.getShell(), "OK");
        assertFalse(ok.isEnabled(), "OK is enabled with nothing picked");
        dialog.close();
    }

    private static Button find(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return (Button) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                Button found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theTaskDialogRefusesAnEmptyNameAndStoresTheSchedule() throws Exception {
        ReadOnlyCheck task = new ReadOnlyCheck("Orders", TaskType.EXPORT, Map.of("units", List.of()));
        TaskDialog dialog = new TaskDialog(new TaskFormBuilder().setParentShell(shell).setEnabledCheck(() -> false).build(), task);
        dialog.setBlockOnOpen(false);
        dialog.open();

        dialog.nameText.setText("");
        assertFalse(dialog.okButton.isEnabled(), "OK is enabled with no name");
        dialog.nameText.setText("Nightly orders");
        dialog.enableButton.setSelection(true);
        dialog.enableButton.notifyListeners(SWT.Selection, null);
        dialog.repeatButton.setSelection(true);
        dialog.onceButton.setSelection(false);
        dialog.repeatButton.notifyListeners(SWT.Selection, null);
        dialog.everyText.setText("2");
        dialog.unitCombo.select(1);
        dialog.unitCombo.notifyListeners(SWT.Selection, null);
        assertTrue(dialog.okButton.isEnabled(), "OK is locked for a valid schedule");
        dialog.okButton.notifyListeners(SWT.Selection, null);

        IdFormatter.getInstance().load();
        ReadOnlyCheck stored = IdFormatter.getInstance().findById(task.getUuid());
        assertEquals("Nightly orders", stored.getName());
        assertTrue(stored.describeSchedule().startsWith("every 2 Hours from "), stored.describeSchedule());
    }
}
