package app.eldanex.gui;

import java.util.function.Supplier;

/**
 * A control of the query manager that works on a connection tab: the tab it belongs to and the
 * tab selected now.
 */
public abstract class QueryManagerOwner {

    /** The connection tab the control belongs to. */
    final Supplier<Object> tabRef;

    /** The connection tab selected now. */
    final Supplier<Object> selectionSupplier;

    protected QueryManagerOwner(Supplier<Object> tabRef, Supplier<Object> selectionSupplier) {
        this.tabRef = tabRef;
        this.selectionSupplier = selectionSupplier;
    }
}
