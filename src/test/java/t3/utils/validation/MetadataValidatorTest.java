package t3.utils.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.lineage.ArrayNode;
import t3.utils.lineage.ColumnRef;
import t3.utils.lineage.ColumnSource;
import t3.utils.lineage.DatasetHandle;
import t3.utils.lineage.DatasetPlaceholder;
import t3.utils.lineage.FieldMapping;
import t3.utils.lineage.GroupNode;
import t3.utils.lineage.LineageGraph;
import t3.utils.lineage.MetadataReader;
import t3.utils.lineage.TableDataset;
import t3.utils.validation.errors.PlaceholderReadError;
import t3.utils.validation.errors.UnresolvedColumnError;
import t3.utils.validation.errors.UnresolvedJoinError;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.dialect.PostgreSqlDialect;

/**
 * Checking a SQL → MongoDB lineage graph against the tables of the database before a migration:
 * customers with their orders as an array, on an in-memory SQLite database.
 */
class MetadataValidatorTest {

    /** customers(id, name) with orders(id, customer_id, total) nested as "orders". */
    private static LineageGraph graph(String joinColumn, String nameColumn) {
        LineageGraph graph = new LineageGraph(new TableDataset("customers", null, null, "customers"));
        GroupNode root = graph.getRootObjectNode();
        root.put("name", new ColumnRef(new ColumnSource("customers", nameColumn), FieldType.STRING));
        ArrayNode orders = new ArrayNode(new DatasetHandle(new TableDataset("orders", null, null, "orders"), "customers",
                Collections.singletonList(new FieldMapping("id", joinColumn))));
        GroupNode order = new GroupNode();
        order.put("total", new ColumnRef(new ColumnSource("orders", "total"), FieldType.NUMBER));
        orders.setChild(order);
        root.put("orders", orders);
        return graph;
    }

    private static List validate(LineageGraph graph) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE customers (id INTEGER, name TEXT)");
                s.execute("CREATE TABLE orders (id INTEGER, customer_id INTEGER, total REAL)");
            }
            ComparisonSorter session = new ComparisonSorter(PostgreSqlDialect.createPostgres(), new SqlConnection(), c,
                    () -> PostgreSqlDialect.createPostgres().createStatementBuilder());
            return new MetadataValidator(new MetadataReader(session)).validate(graph).getErrors();
        }
    }

    @Test
    void graphMatchingTheTablesHasNoErrors() throws Exception {
        LineageGraph graph = graph("customer_id", "name");
        List errors = validate(graph);
        assertTrue(errors.isEmpty(), errors::toString);
        // the graph survives its stored form
        assertEquals(graph, LineageGraph.fromMap(graph.toMap()));
    }

    @Test
    void reportsUnknownColumnsJoinsAndPlaceholders() throws Exception {
        List errors = validate(graph("client_id", "fullname"));
        assertEquals(1, errors.stream().filter(UnresolvedJoinError.class::isInstance).count(), errors::toString);
        assertEquals(1, errors.stream().filter(UnresolvedColumnError.class::isInstance).count(), errors::toString);

        LineageGraph withPlaceholder = new LineageGraph(new DatasetPlaceholder(0));
        List placeholderErrors = validate(withPlaceholder);
        assertEquals(1, placeholderErrors.size());
        assertTrue(placeholderErrors.get(0) instanceof PlaceholderReadError);
        assertFalse(graph("customer_id", "name").equals(graph("client_id", "name")));
    }
}
