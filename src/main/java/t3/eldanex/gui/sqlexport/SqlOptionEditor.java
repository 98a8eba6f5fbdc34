/*
 * Tree-based option cell editor for the drop behaviour in a migration unit's schema mapping. The
 * base class calls getElements for the choices, getOptionValue and setOptionValue to read and
 * write, and getText for labels. Each of these delegates to a typed helper. The choices offered
 * depend on the export's target SQL format.
 */
package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.swt.TreeProvider;

class SqlOptionEditor extends TreeProvider {

    final ExportUnitColumn migrationPane;
    final ExportUnitsPanel sqlTab;

    SqlOptionEditor(ExportUnitsPanel sqlTab, ColumnViewer viewer, ExportUnitColumn migrationPane) {
        super(viewer);
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    protected String describeOption(DropOption behavior) {
        return behavior.getDescription();
    }

    protected DropOption getOption(Object target) {
        MigrationUnit unit = (MigrationUnit) target;
        // Reads through the unit's schema mapping, so that mapping must be set.
        return unit.getMongoSchemaMapping().getDropOption();
    }

    protected void setOption(Object target, DropOption behavior) {
        MigrationUnit unit = (MigrationUnit) target;
        // The new behavior goes to the unit's mapping right away, then the viewer and details are
        // refreshed to show it.
        unit.getMongoSchemaMapping().setDropOption(behavior);
        migrationPane.unitViewer.refresh();
        migrationPane.refreshDetails();
    }

    protected DropOption[] getOptions(Object target) {
        List<DropOption> behaviors = new ArrayList<>();
        // No drop is offered for every format.
        behaviors.add(DropOption.NO_DROP);

        SqlFormat format = migrationPane.exportConfig.getTargetSqlFormat();
        // Plain drop appears only when the format does not cascade implicitly; cascade drop
        // appears when it cascades implicitly or explicitly. So implicit support gives no drop and
        // cascade drop, explicit-only support gives all three, and neither gives no drop and drop.
        if (!format.isCascadeDropTableImplicitlySupported())
            behaviors.add(DropOption.DROP);
        if (format.isCascadeDropTableImplicitlySupported() || format.isCascadeDropTableExplicitlySupported())
            behaviors.add(DropOption.DROP_CASCADE);
        // Choices keep the order in which they were added: no drop, drop, cascade drop.
        return behaviors.toArray(new DropOption[0]);
    }

    @Override
    protected Object[] getElements(Object target) {
        return getOptions(target);
    }

    @Override
    protected void setOptionValue(Object target, Object value) {
        setOption(target, (DropOption) value);
    }

    @Override
    protected Object getOptionValue(Object target) {
        return getOption(target);
    }

    @Override
    protected String getText(Object option) {
        return describeOption((DropOption) option);
    }

}
