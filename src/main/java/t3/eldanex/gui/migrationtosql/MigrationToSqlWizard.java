package t3.eldanex.gui.migrationtosql;

import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.eldanex.gui.sqlexport.ExportUnitColumn;
import t3.spec.MigrationToSqlSpec;
import t3.utils.sqlexport.SqlExportRequest;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * A saved migration to SQL opened as a tab: the Migration To SQL tab on the job kept in the
 * spec's settings (a new job when they hold none), reading from the spec's MongoDB connection and,
 * when the spec names one, writing to its SQL connection.
 */
public class MigrationToSqlWizard extends ExportUnitColumn {

    private MigrationToSqlWizard(final Composite parent, final SqlExportRequest job, final Connection2 source, final MigrationToSqlSpec spec) {
        super(parent, job, source);
        if (spec.getName() != null) {
            setTitle(spec.getName());
        }
    }

    public static MigrationToSqlWizard create(final ClientHandle folder, final AppTabItem item, final UUID sourceConnectionId,
            final MigrationToSqlSpec spec) {
        Map<String, Object> settings = spec.getSettings();
        SqlExportRequest job = settings != null && settings.get("version") != null ? SqlExportRequest.fromMap(settings) : new SqlExportRequest();
        UUID target = spec.getSqlTarget().getTargetRef();
        if (target != null) {
            job.setTargetConnectionId(target);
            job.setExportToServer(true);
        }
        Object source = sourceConnectionId == null ? null : ConnectionManager.getInstance().findConnection(sourceConnectionId);
        return new MigrationToSqlWizard(folder, job, source instanceof Connection2 ? (Connection2) source : null, spec);
    }
}
