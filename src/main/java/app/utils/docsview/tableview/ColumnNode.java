package app.utils.docsview.tableview;

import app.utils.docsview.PathElement;
import t3.utils.gui.BreadcrumbItem;

/**
 * The breadcrumb of one step of the selected column's path, after the crumbs of the views;
 * clicking it stays on the current view.
 */
final class ColumnNode implements BreadcrumbItem {

    final TableDataSource dataSource;
    final PathElement element;

    ColumnNode(TableDataSource dataSource, PathElement element) {
        this.dataSource = dataSource;
        this.element = element;
    }

    @Override
    public String getText() {
        return element.getName();
    }

    @Override
    public Object getTarget() {
        return dataSource;
    }
}
