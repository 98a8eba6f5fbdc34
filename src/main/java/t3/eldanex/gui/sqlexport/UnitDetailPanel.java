package t3.eldanex.gui.sqlexport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mapping.DetailOptions;
import t3.utils.sqlexport.mapping.SqlTable;
import t3.utils.sqlexport.mapping.TableDetails;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The preview of one table: its name and the rows the preview documents give it, one column per
 * table column. Columns whose values do not fit their type show in the error colour, columns with
 * only NULLs in the null colour; the marked column (selectedColumn) has a highlighted background.
 */
class UnitDetailPanel extends Composite {

    /** How the table is fed from the documents (see showMapping). */
    private final Composite mappingArea;
    private final Label title;
    private final TableViewer viewer;
    private final Map<ColumnRef, TableColumn> columns = new HashMap<>();

    /** The marked column; compared by identity (see CellLabelProvider). */
    ColumnRef selectedColumn;

    UnitDetailPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.plain().build());
        mappingArea = new Composite(this, SWT.NONE);
        mappingArea.setLayout(LayoutBuilder.plain().build());
        mappingArea.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).build());
        title = new Label(this, SWT.NONE);
        title.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(true, false).build());
        viewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        viewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
    }

    /** Shows the table's columns and previewed rows (details may be null: no rows). */
    void setData(SqlTable table, TableDetails details) {
        showMapping(table);
        title.setText(table.getName());
        for (TableColumn column : viewer.getTable().getColumns()) {
            column.dispose();
        }
        columns.clear();
        Color error = getDisplay().getSystemColor(SWT.COLOR_RED);
        Color nullColor = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        Color current = getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        for (ColumnRef column : table.getColumns()) {
            TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
            viewerColumn.getColumn().setText(column.getName() + " (" + column.getType() + ")");
            viewerColumn.getColumn().setWidth(140);
            viewerColumn.setLabelProvider(new CellLabelProvider(this, column, error, nullColor, current));
            columns.put(column, viewerColumn.getColumn());
        }
        viewer.setInput(details == null ? new Object[0] : details.getRows().toArray());
        layout(true, true);
    }

    /** Marks the options' column (none for null options) and shows it. */
    void setOptions(DetailOptions options) {
        selectedColumn = options == null ? null : options.getColumn();
        viewer.refresh();
        TableColumn column = columns.get(selectedColumn);
        if (column != null) {
            viewer.getTable().showColumn(column);
        }
    }

    /**
     * Describes how the table is fed: the collection's own table, or a table of an array's
     * elements linked by a foreign key whose name can be edited here (written to the mapping as
     * typed); a table with columns of embedded documents says so as well.
     */
    private void showMapping(SqlTable table) {
        for (Control pane : mappingArea.getChildren()) {
            pane.dispose();
        }
        if (table.getTable().getParent() == null) {
            new CollectionToSqlPanel(mappingArea);
        } else {
            SqlForeignKeyPane foreignKeyPane = new SqlForeignKeyPane(mappingArea);
            RelationMapping relation = new RelationMapping(table.getTable().getSourcePath(), table.getTable());
            foreignKeyPane.show(relation);
            for (Control input : foreignKeyPane.getChildren()) {
                if (input instanceof Text) {
                    input.addListener(SWT.Modify, e -> foreignKeyPane.apply(relation));
                }
            }
        }
        for (ColumnRef column : table.getColumns()) {
            if (column.getFieldPath() != null && column.getFieldPath().contains(".")) {
                new EmbeddedMappingPane(mappingArea);
                break;
            }
        }
        for (Control pane : mappingArea.getChildren()) {
            pane.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).build());
        }
    }
}
