package t3.veltavio.access;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.veltavio.MetadataException;
import app.veltavio.SqlExecutionException;
import app.veltavio.TableInfo;
import app.veltavio.FieldTypes;
import t3.veltavio.columns.RowSchema;
import t3.veltavio.columns.ValueKind;

/** Reading a SQL database's tables and rows, against an in-memory SQLite database. */
class MetadataConnectionTest {

    @Test
    void readsTableRowsWithTheirKindsAndNulls() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE people (id INTEGER, name TEXT, score REAL, photo BLOB)");
            }
            try (PreparedStatement p = c.prepareStatement("INSERT INTO people VALUES (?, ?, ?, ?)")) {
                p.setInt(1, 1);
                p.setString(2, "Ann");
                p.setDouble(3, 2.5);
                p.setBytes(4, new byte[] {1, 2});
                p.executeUpdate();
                p.setInt(1, 2);
                p.setNull(2, java.sql.Types.VARCHAR);
                p.setNull(3, java.sql.Types.REAL);
                p.setNull(4, java.sql.Types.BLOB);
                p.executeUpdate();
            }
            MetadataConnection metadata = new MetadataConnection(c);

            TableRecord table = FieldTypes.findSingleTable(metadata, new TableInfo(null, null, "people"));
            assertEquals("people", table.getName());

            List rows = FieldTypes.readAllRows(metadata, "people");
            assertEquals(2, rows.size());
            RowSchema first = (RowSchema) rows.get(0);
            assertEquals("name", first.getColumnName(1));
            assertEquals(ValueKind.INT32, first.getColumns()[0].getValue().getKind());
            assertEquals(1, first.getColumns()[0].getValue().getInteger());
            assertEquals("Ann", first.getColumns()[1].getValue().getString());
            assertEquals(2.5, first.getColumns()[2].getValue().getDouble());
            assertArrayEquals(new byte[] {1, 2}, first.getColumns()[3].getValue().getBytes());

            // SQL NULL is null whatever the getter, not 0 or 0.0
            RowSchema second = (RowSchema) rows.get(1);
            assertNull(second.getColumns()[1].getValue().getValue());
            assertNull(second.getColumns()[2].getValue().getDouble());
        }
    }

    @Test
    void missingTableAndBadQueryFail() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            MetadataConnection metadata = new MetadataConnection(c);
            MetadataException e = assertThrows(MetadataException.class,
                    () -> FieldTypes.findSingleTable(metadata, new TableInfo(null, null, "nothing")));
            assertTrue(e.getMessage().contains("Expected one result but got 0"), e.getMessage());
            assertThrows(SqlExecutionException.class, () -> metadata.openTable("nothing"));
        }
    }
}
