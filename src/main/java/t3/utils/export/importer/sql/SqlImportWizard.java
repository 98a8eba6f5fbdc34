package t3.utils.export.importer.sql;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.spec.SqlImportSpec;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.tabs.SqlImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The tab of a saved SQL import task (see SqlImportTab): on the task's target, with the SQL
 * connection and table of its unit (saved as SqlImportUnit.toMap writes) filled in.
 */
public class SqlImportWizard extends SqlImportTab {

    private SqlImportWizard(ClientHandle folder, ImportTarget target, UUID sqlConnectionId) {
        super(folder, target.getConnectionId(), target.getTargetDatabase(), target.getTargetCollection(),
                target.getInsertionMode(), sqlConnectionId);
    }

    public static SqlImportWizard create(ClientHandle folder, AppTabItem item, Object resolvedTarget, SqlImportSpec spec) {
        Map unit = firstUnit(spec);
        String sqlConnectionId = unit == null ? null : (String) unit.get("sourceSqlConnectionId");
        SqlImportWizard tab = new SqlImportWizard(folder, spec.getTarget(),
                sqlConnectionId == null ? null : UUID.fromString(sqlConnectionId));
        tab.setTitle(spec.getName());
        if (unit != null && unit.get("sourceTableName") != null) {
            StringBuilder table = new StringBuilder();
            for (String key : new String[] {"sourceCatalog", "sourceSchema"}) {
                if (unit.get(key) != null) {
                    table.append(unit.get(key)).append('.');
                }
            }
            tab.setSource(table.append(unit.get("sourceTableName")).toString());
        }
        return tab;
    }

    /**
     * The task's unit: the settings themselves when they hold a unit's keys (as the saved task's
     * target is read), else the first unit under "importUnits" (as ExportJob.toMap writes), or null.
     */
    private static Map firstUnit(SqlImportSpec spec) {
        if (spec.getSettings().containsKey("sourceTableName")) {
            return spec.getSettings();
        }
        Object units = spec.getSettings().get("importUnits");
        return units instanceof List && !((List) units).isEmpty() && ((List) units).get(0) instanceof Map
                ? (Map) ((List) units).get(0) : null;
    }
}
