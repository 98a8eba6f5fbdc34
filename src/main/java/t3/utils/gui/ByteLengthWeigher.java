package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Link;

/**
 * A clickable step of a breadcrumb bar; clicking it hands the step's target to the bar's
 * navigation callback.
 */
class ByteLengthWeigher {
    final Link link;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    ByteLengthWeigher(BreadcrumbBar bar, BreadcrumbItem item, Consumer onNavigate) {
        link = new Link(bar, SWT.NONE);
        String text = item.getText() == null ? "" : item.getText().replace("&", "&&").replace("<", "&lt;");
        link.setText("<a>" + text + "</a>");
        link.addListener(SWT.Selection, e -> onNavigate.accept(item.getTarget()));
    }
}
