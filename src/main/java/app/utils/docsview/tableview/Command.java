package app.utils.docsview.tableview;

import t3.utils.gui.BreadcrumbItem;

/**
 * The breadcrumb of one view in the chain that leads to the view shown; clicking it goes back to
 * that view.
 */
final class Command implements BreadcrumbItem {

    final TableDataSource current;
    final TableDataSource target;

    Command(TableDataSource current, TableDataSource target) {
        this.current = current;
        this.target = target;
    }

    @Override
    public String getText() {
        return target.getDisplayName();
    }

    @Override
    public Object getTarget() {
        return target;
    }
}
