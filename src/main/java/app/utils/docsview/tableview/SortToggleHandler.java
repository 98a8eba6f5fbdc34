/*
 * Handles a click on a column header. A hidden column is shown again through the owning view. Any
 * other column is sorted by its name and the result is applied through owner.owner. The order is
 * Ascending, except on the data source's id column, where it cycles from the node's current order:
 * Ascending, then Descending, then Natural, then Ascending again.
 */
package app.utils.docsview.tableview;

import java.util.Objects;

import t3.utils.table.ClickHandler;
import t3.utils.table.TableColumn;
import t3.utils.table.TableColumn2;
import app.utils.docsview.DocsTableViewState;

class SortToggleHandler implements ClickHandler {

    final DocsTableViewState viewState;
    final DocField column;
    final TableColumn2 field;
    final DocsTableView owner;

    SortToggleHandler(DocsTableView owner, DocsTableViewState viewState, DocField column, TableColumn2 field) {
        this.owner = owner;
        this.viewState = viewState;
        this.column = column;
        this.field = field;
    }

    @Override
    public void onClick() {
        if (viewState.isColumnHidden(column)) {
            owner.toggleColumn((TableColumn) field, column);
        } else {
            SortOrder newOrder = SortOrder.Ascending;
            
            // Cycle through the sort orders if this column matches
            if (Objects.equals(field.getName(), owner.dataSource.findIdColumn().map(c -> c.getName()).orElse(null))) {
                switch (owner.dataSource.getNode().getSortOrder()) {
                    case Ascending:
                        newOrder = SortOrder.Descending;
                        break;
                    case Descending:
                        newOrder = SortOrder.Natural;
                        break;
                    default:
                        newOrder = SortOrder.Ascending;
                        break;
                }
            }
            owner.owner.apply(owner.dataSource.sortByName(field.getName(), newOrder));
        }
    }
}
