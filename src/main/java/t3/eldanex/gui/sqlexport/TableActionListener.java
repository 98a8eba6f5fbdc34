package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

import t3.utils.sqlexport.mapping.SqlTable;

/**
 * Opening a table in the list shows its preview with the table's default options.
 */
class TableActionListener implements IDoubleClickListener {

    final SqlTablesPanel owner;

    TableActionListener(SqlTablesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element instanceof SqlTable) {
            owner.selectTable((SqlTable) element, null);
        }
    }
}
