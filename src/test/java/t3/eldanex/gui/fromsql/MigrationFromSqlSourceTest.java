package t3.eldanex.gui.fromsql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import app.utils.connman.SqlConnectionManager;
import t3.utils.AppPaths;
import t3.veltavio.connection.SqlConnection;
import testsupport.TestSqlServer;

/** Migration from SQL opened on a MongoDB connection: the SQL source is one of the saved SQL connections. */
class MigrationFromSqlSourceTest {

    @Test
    void choosingASavedSqlConnectionListsItsTables() throws Exception {
        SqlConnection postgres = TestSqlServer.postgres();
        postgres.setName("test postgres");
        try (Connection jdbc = TestSqlServer.jdbc(postgres); Statement st = jdbc.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS from_sql_people (id integer PRIMARY KEY, name text)");
        }
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("migration-from-sql").toString());
        SqlConnectionManager.getInstance().store(postgres);
        Shell shell = new Shell(Display.getDefault());
        try {
            MigrationFromSqlPanel panel = new MigrationFromSqlPanel(shell, null, null);
            Combo source = first(panel, Combo.class);
            source.select(Arrays.asList(source.getItems()).indexOf(postgres.describe(true)));
            source.notifyListeners(SWT.Selection, null);
            Table tables = first(panel, Table.class);
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && Arrays.stream(tables.getItems()).noneMatch(i -> i.getText().equals("from_sql_people"))) {
                if (!Display.getDefault().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertTrue(Arrays.stream(tables.getItems()).anyMatch(i -> i.getText().equals("from_sql_people")), "the table is not offered");
        } finally {
            shell.dispose();
        }
    }

    private static <T> T first(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = first((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
