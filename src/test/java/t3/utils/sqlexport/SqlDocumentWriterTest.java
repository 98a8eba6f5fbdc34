package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import dbtool.utils.export.StringDataSource;
import t3.utils.pylo.documents.JsonDocumentSource;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import testsupport.TestSqlServer;

/** MongoDB to SQL: documents with embedded documents and arrays migrated into PostgreSQL tables. */
class SqlDocumentWriterTest {

    @Test
    void migratesACollectionIntoARootTableAndAChildTablePerArray() throws Exception {
        SqlConnection target = TestSqlServer.postgres();
        String json = "{\"_id\": 1, \"customer\": \"Ann O'Hara\", \"total\": 12.5, \"address\": {\"city\": \"Oslo\"},"
                + " \"items\": [{\"sku\": \"a\", \"qty\": 2}, {\"sku\": \"b\", \"qty\": 1}]}\n"
                + "{\"_id\": 2, \"customer\": \"Bob\", \"total\": 3.0, \"address\": {\"city\": \"Rome\"}, \"items\": []}\n";
        CollectionMapping mapping = CollectionMapping.fromSample("orders", Document.parse(json.substring(0, json.indexOf('\n'))),
                new SqlExportConfig(SqlFormat.POSTGRE));
        mapping.setDropOption(DropOption.DROP_CASCADE);
        SqlDocumentWriter writer = new SqlDocumentWriter(new SqlDataSource(target), "public", mapping, null, true, Map.of());
        new ImportTask(new JsonDocumentSource(new StringDataSource(json)), writer).run();

        try (Connection c = TestSqlServer.jdbc(target); Statement s = c.createStatement()) {
            assertEquals(List.of("1|Ann O'Hara|12.5|Oslo", "2|Bob|3|Rome"),
                    rows(s, "SELECT \"_id\", \"customer\", \"total\", \"address_city\" FROM \"orders\" ORDER BY \"_id\""));
            assertEquals(List.of("1|1|a|2", "2|1|b|1"),
                    rows(s, "SELECT \"id\", \"orders_id\", \"sku\", \"qty\" FROM \"orders_items\" ORDER BY \"id\""));
        }
        assertEquals(2, writer.getStats().getRowCount());
    }

    private static List<String> rows(Statement s, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                List<String> cells = new ArrayList<>();
                for (int i = 1; i <= n; i++) {
                    cells.add(rs.getString(i));
                }
                rows.add(String.join("|", cells));
            }
        }
        return rows;
    }
}
