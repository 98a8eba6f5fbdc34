package app.utils.docsview.tableview;

import java.util.List;

import t3.utils.swt.TableState;

/**
 * What other parts of a documents view ask of its table view: the data source shown, the rows
 * selected, and the widget state (scroll position, column widths) to keep across rebuilds.
 */
public interface TableViewApi {

    TableDataSource getDataSource();

    List<TableRow> getSelectedRows();

    void selectRows(List rows);

    TableState getState();

    void setState(TableState state);
}
