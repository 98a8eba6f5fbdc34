package t3.eldanex.gui.sqlexport;

import org.apache.commons.lang3.StringUtils;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.widgets.ColumnEditAdapter;

class RowSaveAdapter extends ColumnEditAdapter {

    /** The owning panel. */
    final ExportUnitsPanel owner;

    /**
     * Constructor.
     *
     * @param owner the owning panel
     * @param v the column viewer
     */
    RowSaveAdapter(ExportUnitsPanel owner, ColumnViewer v) {
        super(v);
        this.owner = owner;
    }
    /** The unit's target database. */
    @Override
    protected Object getValue(Object element) {
        return StringUtils.trimToEmpty(((MigrationUnit) element).getTargetDatabase());
    }

    @Override
    protected void setValue(Object element, Object value) {
        ((MigrationUnit) element).setTargetDatabase(StringUtils.trimToEmpty(String.valueOf(value)));
    }

    /** {@inheritDoc} */
    @Override
    protected void save(Object o) {
        MigrationUnit unit = (MigrationUnit) o;
        // The job is marked changed, then the unit's row and the detail shown are drawn again from
        // the stored value.
        owner.model.markChanged();
        owner.model.unitViewer.update(unit, null);
        owner.model.refreshView();
    }
}
