package app.utils.docsview.tableview;

import java.util.function.IntConsumer;

import app.utils.docsview.DocsTableViewState;
import t3.utils.table.TableColumn;

/**
 * Records the width a column was given in the view state, so the column keeps it when the view is
 * built again. Collapsed columns keep the width they had before; a column squeezed to nothing gets
 * the default width.
 */
final class ColumnWidthListener implements IntConsumer {

    final DocsTableView view;
    final TableColumn tableColumn;
    final DocsTableViewState viewState;
    final DocField column;
    final int defaultWidth;

    ColumnWidthListener(DocsTableView view, TableColumn tableColumn, DocsTableViewState viewState, DocField column,
            int defaultWidth) {
        this.view = view;
        this.tableColumn = tableColumn;
        this.viewState = viewState;
        this.column = column;
        this.defaultWidth = defaultWidth;
    }

    @Override
    public void accept(int width) {
        if (viewState.isColumnHidden(column)) {
            return;
        }
        viewState.setColumnWidth(column, width > 0 ? width : defaultWidth);
    }
}
