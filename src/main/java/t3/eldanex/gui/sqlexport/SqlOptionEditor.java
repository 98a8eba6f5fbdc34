package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.mongomappings.DropBehavior;
import t3.utils.swt.TreeProvider;

/**
 * Cell editor that picks the drop behavior of a migration unit from the options the target SQL
 * format allows.
 */
class SqlOptionEditor extends TreeProvider {

    final ExportUnitColumn migrationPane;
    final ExportUnitsPanel sqlTab;

    SqlOptionEditor(ExportUnitsPanel sqlTab, ColumnViewer viewer, ExportUnitColumn migrationPane) {
        super(viewer);
        this.sqlTab = sqlTab;
        this.migrationPane = migrationPane;
    }

    protected String describeOption(DropBehavior behavior) {
        return behavior.getDescription();
    }

    protected DropBehavior getOption(Object target) {
        MigrationUnit unit = (MigrationUnit) target;
        return unit.getDropSettings().getDropBehavior();
    }

    protected void setOption(Object target, DropBehavior behavior) {
        MigrationUnit unit = (MigrationUnit) target;
        unit.getDropSettings().setDropBehavior(behavior);
        // The new behavior is applied right away, then the viewer and details are refreshed to
        // show it.
        unit.getDropSettings().apply();
        sqlTab.migrationPane.unitViewer.refresh();
        sqlTab.migrationPane.refreshDetails();
    }

    /**
     * NO_DROP is always offered. Plain DROP is offered only when the format does not cascade
     * implicitly, and DROP_CASCADE when it cascades implicitly or explicitly. Example: an
     * implicit-cascade format offers NO_DROP and DROP_CASCADE.
     */
    protected DropBehavior[] getOptions(Object target) {
        List<DropBehavior> behaviors = new ArrayList<>();
        behaviors.add(DropBehavior.NO_DROP);

        SqlFormat format = sqlTab.migrationPane.migration.getFormat();
        if (!format.isCascadeDropTableImplicitlySupported())
            behaviors.add(DropBehavior.DROP);
        if (format.isCascadeDropTableImplicitlySupported() || format.isCascadeDropTableExplicitlySupported())
            behaviors.add(DropBehavior.DROP_CASCADE);
        return behaviors.toArray(new DropBehavior[0]);
    }

    @Override
    protected Object[] getElements(Object target) {
        return getOptions(target);
    }

    @Override
    protected void setOptionValue(Object target, Object value) {
        setOption(target, (DropBehavior) value);
    }

    @Override
    protected Object getOptionValue(Object target) {
        return getOption(target);
    }

    @Override
    protected String getText(Object option) {
        return describeOption((DropBehavior) option);
    }

}
