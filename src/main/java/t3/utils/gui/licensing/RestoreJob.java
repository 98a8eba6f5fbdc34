package t3.utils.gui.licensing;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Clicking the breadcrumb's middle label goes to the parent it shows, when it is a link.
 */
class RestoreJob extends MouseAdapter {
    final Breadcrumb breadcrumb;

    RestoreJob(Breadcrumb breadcrumb) {
        this.breadcrumb = breadcrumb;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        if (breadcrumb.parentItem != null) {
            breadcrumb.stage.select(breadcrumb.parentItem);
        }
    }
}
