package t3.eldanex.gui.sqlexport;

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
    /** {@inheritDoc} */
    @Override
    protected void save(Object o) {
        MigrationUnit unit = (MigrationUnit) o;
        // The unit is removed and then passed to the store, so the list is rebuilt from the stored
        // value before the view refresh.
        owner.unitList.remove(unit);
        owner.unitList.store.update(unit, null);
        owner.unitList.refreshView();
    }
}
