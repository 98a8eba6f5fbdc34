/*
 * Steps the comparison dialog's paged view back one 50-row page, treating pageOffset as the end of
 * the shown range, then updates the range label and the navigation buttons.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PageNavigationListener extends SelectionAdapter {

    final Label rangeLabel;
    final ToolItem previousButton;
    final ToolItem nextButton;
    final ToolItem lastButton;
    final Composite container;
    final CollectionComparisonDialog dialog;

    PageNavigationListener(final CollectionComparisonDialog dialog, final Label rangeLabel, final ToolItem previousButton, final ToolItem nextButton, final ToolItem lastButton, final Composite container) {

        this.dialog = dialog;
        this.rangeLabel = rangeLabel;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.lastButton = lastButton;
        this.container = container;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        // pages are 50 rows wide
        final int offset = this.dialog.pageOffset - 50;
        // Example: a pageOffset of 150 gives offset 100, so rows 50 to 100 are shown and
        // pageOffset becomes 100; at 50, start is -50 and the range stays put.
        final int start = offset - 50;
        final int end = (offset);

        if (start >= 0) {

            this.dialog.pagedView.showRange(start, end);
            this.rangeLabel.setText(start + " - " + end);
            this.rangeLabel.getParent().layout(true);
            this.dialog.pageOffset = end;
        }

        // Recomputed even when the range did not move: at pageOffset 100, previous and last are
        // enabled; at 50, both are disabled.
        this.previousButton.setEnabled(this.dialog.pageOffset - 50 > 0);
        this.nextButton.setEnabled(this.dialog.pageOffset < this.dialog.pagedView.getRowCount());
        this.lastButton.setEnabled(this.dialog.pageOffset - 50 >= 50);
        this.container.layout(true, true);
    }
}
