/*
 * Keeps a chart series' enabled flag in step with a check menu item: on selection it copies the
 * item's state into the series, then asks the owning panel to update its chart and mark itself
 * dirty.
 */
package t3.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * toggle menu item selection listener
 *
 */
class ToggleItemListener extends SelectionAdapter {

    final ChartDefinition series;
    final MenuItem menuItem;
    final ConnectionPanel owner;

    ToggleItemListener(ConnectionPanel owner, ChartDefinition series, MenuItem menuItem) {
        super();
        this.owner = owner;
        this.series = series;
        this.menuItem = menuItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        series.enabled = menuItem.getSelection();
        owner.updateChart();
        owner.markDirty();
    }

} // ToggleItemListener
