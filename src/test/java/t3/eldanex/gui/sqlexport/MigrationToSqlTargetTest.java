package t3.eldanex.gui.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.utils.AppPaths;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.SqlExportRequest;
import t3.utils.sqlexport.TitledText;
import t3.veltavio.connection.SqlConnection;

/**
 * Migration to SQL with a server target: choosing the saved SQL connection makes the job write
 * that connection's dialect into its schema, and the empty directory field is not held against it.
 */
class MigrationToSqlTargetTest {

    @Test
    void aPostgresTargetGetsPostgresSqlIntoTheSchemaPublic() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("migration-to-sql").toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            SqlExportRequest job = new SqlExportRequest();
            MigrationUnit unit = MigrationUnit.create(job, "shop", "orders");
            job.addExportUnit(unit);
            ExportUnitColumn tab = new ExportUnitColumn(shell, job, null);
            tab.applySample(unit, List.of(Document.parse("{_id: 1, customer: {name: 'Ann'}, items: [{sku: 'a'}]}")));
            job.setExportToServer(true);
            job.setTargetPathError("");

            SqlConnection postgres = new SqlConnection();
            postgres.setDialect(SqlFormat.POSTGRE);
            postgres.setDatabaseName("postgres");
            new ExportModelListener(null, tab).select(postgres);

            assertEquals(SqlFormat.POSTGRE, job.getTargetSqlFormat());
            assertEquals(SqlFormat.POSTGRE, unit.getMongoSchemaMapping().getRootMapping().getTable().getTypeMapper().getExportConfig().getSqlFormat());
            assertEquals("public", unit.getTargetDatabase());
            List<TitledText> errors = job.validate(null, List.of());
            assertFalse(errors.stream().anyMatch(e -> e.title.contains("Target path")), () -> errors.stream().map(e -> e.title).toList().toString());
        } finally {
            shell.dispose();
        }
    }
}
