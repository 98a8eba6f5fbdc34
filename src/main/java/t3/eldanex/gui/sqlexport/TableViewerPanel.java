package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.mapping.SqlTable;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * A one-column list of tables (their names, under a title the owner sets) in a borderless table,
 * with an empty last column that takes the remaining width. Double-clicking a table runs the
 * action listener.
 */
class TableViewerPanel extends Composite {

    private final TableViewer tableViewer;
    private final TableColumn titleColumn;

    TableViewerPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(LayoutBuilder.plain().build());
        tableViewer = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        tableViewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        TableViewerColumn title = new TableViewerColumn(tableViewer, SWT.LEFT);
        title.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof SqlTable ? ((SqlTable) element).getName() : super.getText(element);
            }
        });
        titleColumn = title.getColumn();
        titleColumn.setWidth(200);

        TableViewerColumn filler = new TableViewerColumn(tableViewer, SWT.LEFT);
        filler.setLabelProvider(new EmptyLabelProvider(this));
        filler.getColumn().setWidth(1);
    }

    TableViewer getTableViewer() {
        return tableViewer;
    }

    TableColumn getTitleColumn() {
        return titleColumn;
    }

    void setActionListener(IDoubleClickListener listener) {
        tableViewer.addDoubleClickListener(listener);
    }
}
