package t3.utils.al.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.document.FieldType;
import app.veltavio.ReadContext;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.lineage.ArrayNode;
import t3.utils.lineage.ColumnRef;
import t3.utils.lineage.ColumnSource;
import t3.utils.lineage.DatasetHandle;
import t3.utils.lineage.FieldMapping;
import t3.utils.lineage.GroupNode;
import t3.utils.lineage.LineageGraph;
import t3.utils.lineage.TableDataset;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import testsupport.TestMongoServer;
import testsupport.TestSqlServer;

/** SQL to MongoDB: a PostgreSQL table, with the rows of a second table joined in as an array. */
class ImportSourceConfigTest {

    @Test
    void migratesATableWithItsJoinedRowsIntoACollection() throws Exception {
        SqlConnection source = TestSqlServer.postgres();
        try (Connection c = TestSqlServer.jdbc(source); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS imp_orders, imp_customers");
            s.execute("CREATE TABLE imp_customers (id INTEGER PRIMARY KEY, name TEXT, city TEXT)");
            s.execute("CREATE TABLE imp_orders (id INTEGER PRIMARY KEY, customer_id INTEGER, amount DOUBLE PRECISION)");
            s.execute("INSERT INTO imp_customers VALUES (1, 'Ann', 'Oslo'), (2, 'Bob', NULL)");
            s.execute("INSERT INTO imp_orders VALUES (10, 1, 2.5), (11, 1, 4.0), (12, 3, 9.0)");
        }
        LineageGraph graph = new LineageGraph(new TableDataset("imp_customers", null, "public", "imp_customers"));
        GroupNode root = graph.getRootObjectNode();
        root.put("_id", new ColumnRef(new ColumnSource("imp_customers", "id"), FieldType.NUMBER_INT));
        root.put("name", new ColumnRef(new ColumnSource("imp_customers", "name"), FieldType.STRING));
        GroupNode address = new GroupNode();
        address.put("city", new ColumnRef(new ColumnSource("imp_customers", "city"), FieldType.STRING));
        root.put("address", address);
        ArrayNode orders = new ArrayNode(new DatasetHandle(new TableDataset("imp_orders", null, "public", "imp_orders"),
                "imp_customers", List.of(new FieldMapping("id", "customer_id"))));
        GroupNode order = new GroupNode();
        order.put("amount", new ColumnRef(new ColumnSource("imp_orders", "amount"), FieldType.NUMBER));
        orders.setChild(order);
        root.put("orders", orders);
        ReadContext options = new ReadContext((fields, column, name, e) -> {
            throw new t3.utils.export.tabletree.OmitDocumentException(name, e);
        }, (column, fields) -> {
        });

        try (TestMongoServer mongo = new TestMongoServer(); MongoClient client = MongoClients.create(mongo.uri())) {
            app.utils.connman.Connection target = new app.utils.connman.Connection();
            target.attachClient(client, null);
            ImportSourceConfig rows = new ImportSourceConfig(new SqlDataSource(source), graph, options, ImportSourceConfig.NO_LIMIT, -1);
            new ImportTask(rows, new ImportSession(target, "crm", "customers", ImportConflictMode.ABORT)).run();

            List<String> documents = new ArrayList<>();
            for (Document d : client.getDatabase("crm").getCollection("customers").find().sort(new Document("_id", 1))) {
                documents.add(d.toJson());
            }
            assertEquals(List.of(
                    "{\"_id\": 1, \"name\": \"Ann\", \"address\": {\"city\": \"Oslo\"}, \"orders\": [{\"amount\": 2.5}, {\"amount\": 4.0}]}",
                    "{\"_id\": 2, \"name\": \"Bob\", \"address\": {\"city\": null}, \"orders\": []}"), documents);
        }
    }

    @Test
    void leavesOutTheDocumentOfARowWhoseValueDoesNotConvert() throws Exception {
        SqlConnection source = TestSqlServer.postgres();
        try (Connection c = TestSqlServer.jdbc(source); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS imp_stock");
            s.execute("CREATE TABLE imp_stock (id INTEGER PRIMARY KEY, qty TEXT)");
            s.execute("INSERT INTO imp_stock VALUES (1, '7'), (2, 'seven'), (3, '9')");
        }
        LineageGraph graph = new LineageGraph(new TableDataset("imp_stock", null, "public", "imp_stock"));
        GroupNode root = graph.getRootObjectNode();
        root.put("_id", new ColumnRef(new ColumnSource("imp_stock", "id"), FieldType.NUMBER_INT));
        root.put("qty", new ColumnRef(new ColumnSource("imp_stock", "qty"), FieldType.NUMBER_INT));
        ReadContext options = new ReadContext((fields, column, name, e) -> {
            throw new t3.utils.export.tabletree.EmptyDocumentException(name, e);
        }, (column, fields) -> {
        });

        try (TestMongoServer mongo = new TestMongoServer(); MongoClient client = MongoClients.create(mongo.uri())) {
            app.utils.connman.Connection target = new app.utils.connman.Connection();
            target.attachClient(client, null);
            ImportSourceConfig rows = new ImportSourceConfig(new SqlDataSource(source), graph, options, ImportSourceConfig.NO_LIMIT, -1);
            new ImportTask(rows, new ImportSession(target, "crm", "stock", ImportConflictMode.ABORT)).run();

            List<String> documents = new ArrayList<>();
            for (Document d : client.getDatabase("crm").getCollection("stock").find().sort(new Document("_id", 1))) {
                documents.add(d.toJson());
            }
            assertEquals(List.of("{\"_id\": 1, \"qty\": 7}", "{\"_id\": 3, \"qty\": 9}"), documents);
        }
    }
}
