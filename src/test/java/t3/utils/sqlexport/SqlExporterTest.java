package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.SqlConnectionManager;
import app.veltavio.SqlFormat;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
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
 * also when the other unit ends first.
 */
class SqlExporterTest {

    @Test
    void twoUnitsInOneRunWriteEveryRowOfEveryTable() throws Exception {
        SqlConnection postgres = TestSqlServer.postgres();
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
            for (String name : List.of("exp_orders", "exp_products")) {
                MigrationUnit unit = MigrationUnit.create(job, "shop", name);
                CollectionMapping mapping = CollectionMapping.fromSample(name, shop.getCollection(name).find().first(),
                        new SqlExportConfig(SqlFormat.POSTGRE));
                mapping.setDropOption(DropOption.DROP_CASCADE);
                unit.setMongoSchemaMapping(mapping);
                job.addExportUnit(unit);
            }
            ProgressJobFactory operations = new ProgressJobFactory(t -> { });
            new SqlExporter(operations, new ImportExportService(operations,
                    new ConnectionRegistry(ConnectionManager.getInstance()), () -> null), () -> null).exportSql(job, false);
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && (operations.getTasks().isEmpty()
                    || !operations.getTasks().stream().allMatch(ProgressTask::isDone))) {
                Thread.sleep(50);
            }

            try (java.sql.Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
                assertEquals(List.of(300, 300, 2), List.of(count(st, "exp_orders"), count(st, "exp_orders_tags"), count(st, "exp_products")));
            }
        } finally {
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
