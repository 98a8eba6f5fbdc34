package app.utils.docsview.tableview;

import java.util.function.Consumer;

import app.utils.docsview.DocsTableViewState;
import t3.utils.table.TableColumn;

/**
 * Collapses the column to a narrow strip, or gives it its width back.
 */
final class ColumnToggleListener implements Consumer<TableColumn> {

    final DocsTableView view;
    final DocsTableViewState viewState;
    final DocField column;

    ColumnToggleListener(DocsTableView view, DocsTableViewState viewState, DocField column) {
        this.view = view;
        this.viewState = viewState;
        this.column = column;
    }

    @Override
    public void accept(TableColumn tableColumn) {
        view.toggleColumn(tableColumn, column);
    }
}
