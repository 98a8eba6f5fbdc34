/*
 * Advances the pager's table by one 50-row page per click and updates the range label and
 * navigation buttons from the pager's shared pageOffset, which this listener moves forward.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PageNavigationListener2 extends SelectionAdapter {

    PageNavigationListener2(CollectionComparisonDialog pager, Label rangeLabel, ToolItem backButton, ToolItem nextButton, ToolItem firstPageButton, Composite pageComposite) {
        this.pager = pager;
        this.rangeLabel = rangeLabel;
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.firstPageButton = firstPageButton;
        this.pageComposite = pageComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        int pageSize = 50;
        int start = pager.pageOffset;
        int end = start + pageSize;
        // With 120 rows and offset 0, clicks show 0-50, then 50-100, then 100-150 and leave offset
        // 150; a fourth click shows nothing because 150 exceeds 120, and only refreshes the
        // buttons.
        if (start <= pager.pagedView.getRowCount()) {
            pager.pagedView.showRange(start, end);
            rangeLabel.setText(start + " - " + end);
            rangeLabel.getParent().layout(true);
            pager.pageOffset = end;
        }
        // After the first click offset is 50, so back and first stay disabled, and next is enabled
        // while 50 is below the row count.
        backButton.setEnabled(pager.pageOffset - pageSize > 0);
        nextButton.setEnabled(pager.pageOffset < pager.pagedView.getRowCount());
        firstPageButton.setEnabled(pager.pageOffset - pageSize >= pageSize);
        pageComposite.layout(true, true);
    }

    final CollectionComparisonDialog pager;
    final Label rangeLabel;
    final ToolItem backButton;
    final ToolItem nextButton;
    final ToolItem firstPageButton;
    final Composite pageComposite;
}
