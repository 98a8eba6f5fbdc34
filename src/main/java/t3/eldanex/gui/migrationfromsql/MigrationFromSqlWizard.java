package t3.eldanex.gui.migrationfromsql;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.fromsql.MigrationFromSqlPanel;
import t3.spec.MigrationFromSqlSpec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * A saved migration from SQL opened as a tab: the Migration From SQL panel on the spec's SQL
 * connection and database, titled with the spec's name, showing the tables, target and options it saved.
 */
public class MigrationFromSqlWizard extends MigrationFromSqlPanel {

    private MigrationFromSqlWizard(final Composite parent, final UUID sqlConnectionId, final MigrationFromSqlSpec spec) {
        super(parent, sqlConnectionId, spec.getSqlSource().getDatabase());
        if (spec.getName() != null) {
            setTitle(spec.getName());
        }
        restore(spec.getSettings());
    }

    public static MigrationFromSqlWizard create(final ClientHandle folder, final AppTabItem item, final UUID sqlConnectionId,
            final MigrationFromSqlSpec spec) {
        return new MigrationFromSqlWizard(folder, sqlConnectionId, spec);
    }
}
