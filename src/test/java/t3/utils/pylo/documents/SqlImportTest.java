package t3.utils.pylo.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.document.FieldType;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.tabletree.ShareApiConfig;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import t3.veltavio.conversion.RowToDocumentOptions;
import t3.veltavio.mapping.FieldMapping;
import app.utils.connman.Connection3;
import testsupport.TestMongoServer;
import testsupport.TestSqlServer;

/**
 * SQL import: the rows of a PostgreSQL table become documents of a collection through the
 * pipeline the SQL import job runs (the table source, the collection session), the mapped columns
 * converted to their field types, dotted names making embedded documents and SQL NULLs left out
 * when the options say so.
 */
class SqlImportTest {

    private static FieldMapping column(String sql, String field, FieldType type) {
        return new FieldMapping() {
            @Override public String getSqlColumnName() { return sql; }
            @Override public String getMongoFieldName() { return field; }
            @Override public FieldType getMongoType() { return type; }
        };
    }

    @Test
    void theRowsOfATableBecomeDocuments() throws Exception {
        SqlConnection sql = TestSqlServer.postgres();
        try (Connection jdbc = TestSqlServer.jdbc(sql); Statement st = jdbc.createStatement()) {
            st.execute("DROP TABLE IF EXISTS import_people");
            st.execute("CREATE TABLE import_people (id integer PRIMARY KEY, name text, city text, score double precision)");
            try (PreparedStatement insert = jdbc.prepareStatement("INSERT INTO import_people VALUES (?, ?, ?, ?)")) {
                Object[][] rows = {{1, "Ann", "Oslo", 4.5}, {2, "Bob", null, 3.0}, {3, "Cy", "Rome", null}};
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.executeUpdate();
                }
            }
        }
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            RowToDocumentOptions options = new RowToDocumentOptions();
            options.setNullHandling(ShareApiConfig.OMIT_FIELD);
            List<FieldMapping> columns = List.of(column("id", "_id", FieldType.NUMBER_INT),
                    column("name", "name", FieldType.STRING), column("city", "address.city", FieldType.STRING),
                    column("score", "score", FieldType.NUMBER));
            ImportTask task = new ImportTask(new SqlImporter(new SqlDataSource(sql), null, "public", "import_people",
                    options, columns, -1), new ImportSession(connection, "crm", "people", ImportConflictMode.ABORT));
            List<Object> outcome = new ArrayList<>();
            task.setSink(new ImportSinkTask() {
                @Override public void onCompleted(DocumentValue v) { outcome.add(v); }
                @Override public void onAborted(DocumentValue v) { outcome.add("aborted"); }
                @Override public void onFailed(DocumentValue v, Throwable error) { outcome.add(error); }
                @Override public void onMessage(String message) { }
            });
            task.run();

            assertTrue(outcome.get(0) instanceof DocumentValue, () -> "import failed: " + outcome);
            MongoCollection<Document> people = c.getDatabase("crm").getCollection("people");
            assertEquals(3, people.countDocuments());
            Document ann = people.find(new Document("_id", 1)).first();
            assertEquals("Ann", ann.getString("name"));
            assertEquals("Oslo", ann.get("address", Document.class).getString("city"));
            assertEquals(4.5, ann.getDouble("score"));
            Document cy = people.find(new Document("_id", 3)).first();
            assertFalse(cy.containsKey("score"));
        }
    }
}
