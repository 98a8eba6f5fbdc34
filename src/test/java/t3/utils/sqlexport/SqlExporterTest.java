package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.SqlConnectionManager;
import app.veltavio.SqlFormat;
import eldanex.mongodb.app.ConnectionController;
import stubs.license.LicenseServer;
import t3.eldanex.gui.fromsql.MigrationFromSqlPanel;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.lineage.SqlToMongoRequest;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.transfer.ImportExportService;
import t3.veltavio.connection.SqlConnection;
import testsupport.TestMongoServer;
import testsupport.TestSqlServer;

/**
 * MongoDB to SQL with a server target and two units in one run: each unit writes all its rows,
 * also when the other unit ends first, and a unit whose last batch fails is reported failed; SQL
 * to MongoDB of two tables in one run likewise.
 */
class SqlExporterTest {

    @Test
    void twoUnitsInOneRunWriteEveryRowOfEveryTable() throws Exception {
        SqlConnection postgres = TestSqlServer.postgres();
        try (java.sql.Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS exp_orders, exp_orders_tags, exp_products");
        }
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("sql-exporter").toString());
        LicenseServer licence = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licence.url());
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            MongoDatabase shop = c.getDatabase("shop");
            List<Document> orders = new ArrayList<>();
            for (int i = 1; i <= 300; i++) {
                orders.add(new Document("_id", i).append("customer", "c" + i).append("tags", List.of("t" + i)));
            }
            shop.getCollection("exp_orders").insertMany(orders);
            shop.getCollection("exp_products").insertMany(List.of(new Document("_id", 1).append("name", "pen"),
                    new Document("_id", 2).append("name", "ink")));
            SqlExportRequest job = request(s, shop, postgres, DropOption.DROP_CASCADE, "exp_orders", "exp_products");
            exporter().exportSql(job, false);
            // the tasks may end before the last rows are committed, so the counts are polled
            List<Integer> expected = List.of(300, 300, 2);
            List<Integer> counts = List.of();
            long end = System.currentTimeMillis() + 30000;
            try (java.sql.Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
                while (System.currentTimeMillis() < end && !expected.equals(counts)) {
                    Thread.sleep(100);
                    try {
                        counts = List.of(count(st, "exp_orders"), count(st, "exp_orders_tags"), count(st, "exp_products"));
                    } catch (java.sql.SQLException e) {
                        // a table not made yet
                    }
                }
            }
            assertEquals(expected, counts);
        } finally {
            LicenseChecker.refreshLicenseState();
            licence.close();
        }
    }

    @Test
    void aUnitWhoseLastBatchFailsIsReportedFailed() throws Exception {
        SqlConnection postgres = TestSqlServer.postgres();
        try (java.sql.Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS exp_events");
            st.execute("CREATE TABLE exp_events (id int)");
        }
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("sql-exporter").toString());
        LicenseServer licence = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licence.url());
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            MongoDatabase shop = c.getDatabase("shop");
            shop.getCollection("exp_events").insertOne(new Document("_id", 1).append("kind", "start"));
            SqlExportRequest job = request(s, shop, postgres, DropOption.NO_DROP, "exp_events");
            // the table is there, so CREATE TABLE fails; with one document that shows only when the last batch is written
            CompletableFuture<Throwable> outcome = new CompletableFuture<>();
            Map handles = exporter().exportToSql(job.getEnabledExportUnits(), job, new MigrationListener() {
                @Override
                public void onSuccess(MigrationUnit unit, String description) {
                    outcome.complete(null);
                }

                @Override
                public void onError(MigrationUnit unit, Throwable error) {
                    outcome.complete(error);
                }
            }, false);
            assertNotNull(outcome.get(30, TimeUnit.SECONDS));
            // the writer is closed right after the failure is reported; the failed CREATE TABLE counts once
            Thread.sleep(500);
            MigrationHandle handle = (MigrationHandle) handles.values().iterator().next();
            assertEquals(1, ((ExportStats) handle.getCloserSupplier().get()).getStatementCount());
        } finally {
            LicenseChecker.refreshLicenseState();
            licence.close();
        }
    }

    /** A MongoDB to PostgreSQL request of the collections named, each into a table of its name. */
    private static SqlExportRequest request(TestMongoServer s, MongoDatabase shop, SqlConnection postgres, DropOption drop,
            String... names) {
        Connection3 mongo = new Connection3();
        mongo.setName("local");
        mongo.setHostAndPort(s.host(), s.port());
        assertTrue(ConnectionManager.getInstance().store(mongo));
        SqlConnectionManager.getInstance().store(postgres);

        SqlExportRequest job = new SqlExportRequest();
        job.setSourceConnectionId(mongo.getId());
        job.setTargetSqlFormat(SqlFormat.POSTGRE);
        job.setTargetConnection(postgres);
        job.setTargetConnectionId(postgres.getUuid());
        job.setExportToServer(true);
        for (String name : names) {
            MigrationUnit unit = MigrationUnit.create(job, "shop", name);
            CollectionMapping mapping = CollectionMapping.fromSample(name, shop.getCollection(name).find().first(),
                    new SqlExportConfig(SqlFormat.POSTGRE));
            mapping.setDropOption(drop);
            unit.setMongoSchemaMapping(mapping);
            job.addExportUnit(unit);
        }
        return job;
    }

    private static SqlExporter exporter() {
        ProgressJobFactory operations = new ProgressJobFactory(t -> { });
        return new SqlExporter(operations, new ImportExportService(operations,
                new ConnectionRegistry(ConnectionManager.getInstance()), () -> null), () -> null);
    }

    @Test
    void twoTablesInOneRunFromSqlBecomeCollectionsWithEveryRow() throws Exception {
        SqlConnection postgres = TestSqlServer.postgres();
        try (java.sql.Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS imp_people, imp_pets");
            st.execute("CREATE TABLE imp_people AS SELECT g AS id, 'p' || g AS name FROM generate_series(1, 1500) g");
            st.execute("CREATE TABLE imp_pets AS SELECT g AS id FROM generate_series(1, 1200) g");
        }
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("sql-importer").toString());
        LicenseServer licence = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licence.url());
        Shell shell = new Shell(Display.getDefault());
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            Connection3 mongo = new Connection3();
            mongo.setName("local");
            mongo.setHostAndPort(s.host(), s.port());
            assertTrue(ConnectionManager.getInstance().store(mongo));
            SqlConnectionManager.getInstance().store(postgres);
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            List<Map<String, Object>> tables = new ArrayList<>();
            for (String name : List.of("imp_people", "imp_pets")) {
                tables.add(Map.of("catalog", postgres.getDatabaseName(), "schema", "public", "name", name));
            }
            SqlToMongoRequest request = MigrationFromSqlPanel.createRequest(Map.of("sqlConnectionId", postgres.getUuid().toString(),
                    "tables", tables, "mongoConnectionId", mongo.getId().toString(), "targetDatabase", "crm",
                    "conflictMode", "INSERT_WITH_NEW_ID_ON_CLASH", "errorMode", "ABORT"));
            window.getConnectionApp().getSqlExporter().importSql(request.getUnits(), request, false);

            MongoDatabase crm = c.getDatabase("crm");
            List<Long> expected = List.of(1500L, 1200L);
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && !expected.equals(List.of(crm.getCollection("imp_people").countDocuments(),
                    crm.getCollection("imp_pets").countDocuments()))) {
                if (!Display.getDefault().readAndDispatch()) {
                    Thread.sleep(50);
                }
            }
            assertEquals(expected, List.of(crm.getCollection("imp_people").countDocuments(), crm.getCollection("imp_pets").countDocuments()));
            // the tasks end, and their toolbar updates run, before the window goes
            while (System.currentTimeMillis() < end && !window.getDataContext().getTasks().stream().allMatch(ProgressTask::isDone)) {
                Thread.sleep(50);
            }
            while (Display.getDefault().readAndDispatch()) {
            }
        } finally {
            shell.dispose();
            LicenseChecker.refreshLicenseState();
            licence.close();
        }
    }

    private static int count(Statement st, String table) throws Exception {
        try (ResultSet rs = st.executeQuery("SELECT count(*) FROM \"" + table + "\"")) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
