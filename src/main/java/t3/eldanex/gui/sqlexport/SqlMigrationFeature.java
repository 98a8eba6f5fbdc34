/*
 * Describes the SQL migration tab: its order value 1, its type key and the license feature that
 * gates it. Every createTab call builds a new export unit column for the given state store.
 */
package t3.eldanex.gui.sqlexport;

import java.util.Map;

import t3.utils.LicenseFeature;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * Tab descriptor for the migration to SQL.
 */
public class SqlMigrationFeature extends BaseTabDescriptor  {

    public SqlMigrationFeature(){
        super();
    }

    public SqlMigrationFeature(Map properties) {
        super(properties);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        // Type key that identifies this tab descriptor.
        return "MigrationToSqlTab";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.SQL_MIGRATION;
    }

    /*
     * Returns the migration tab.
     * */
     public ExportUnitColumn createPane(final StateStore editor) {
        return new ExportUnitColumn(this, editor);
     }

    @Override
    public TabLayoutData createTab(StateStore editor) {
        return createPane(editor);
    }
}
