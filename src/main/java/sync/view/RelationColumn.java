package sync.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

import app.evnorio.KeyRelation;
import app.evnorio.MatchRule;
import t3.utils.text.TextEscapers;

/**
 * A column of the multi-match table showing one match field's value; clicking its header sorts by
 * it, a second click reverses the order.
 */
class RelationColumn {

    final KeyRelationView relationView;
    final MatchRule columnSpec;

    RelationColumn(KeyRelationView relationView, MatchRule columnSpec) {
        this.relationView = relationView;
        this.columnSpec = columnSpec;
        TableViewerColumn viewerColumn = new TableViewerColumn(relationView.viewer, SWT.LEFT);
        TableColumn column = viewerColumn.getColumn();
        column.setText(columnSpec.fieldName);
        column.setWidth(180);
        column.setMoveable(true);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (!(element instanceof KeyRelation)) {
                    return "";
                }
                Object value = ((KeyRelation) element).getValue(columnSpec.fieldName);
                return TextEscapers.LABEL.escape(relationView.valueFormatter.formatValue(value, true));
            }
        });
        column.addListener(SWT.Selection, e -> sort(column));
    }

    private void sort(TableColumn column) {
        boolean same = relationView.table.getSortColumn() == column;
        int direction = same && relationView.table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
        relationView.table.setSortColumn(column);
        relationView.table.setSortDirection(direction);
        relationView.viewer.setComparator(new ColumnComparator(this));
        relationView.viewer.refresh();
    }
}
