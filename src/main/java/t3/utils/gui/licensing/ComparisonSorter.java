package t3.utils.gui.licensing;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Clicking the breadcrumb's root label goes to the ancestor it shows.
 */
class ComparisonSorter extends MouseAdapter {
    final Breadcrumb breadcrumb;

    ComparisonSorter(Breadcrumb breadcrumb) {
        this.breadcrumb = breadcrumb;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        if (breadcrumb.ancestorItem != null) {
            breadcrumb.stage.select(breadcrumb.ancestorItem);
        }
    }
}
