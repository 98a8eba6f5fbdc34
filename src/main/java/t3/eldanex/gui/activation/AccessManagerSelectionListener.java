package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.WidgetUtils;

/**
 * Choosing the Access Manager makes its endpoint editable.
 */
class AccessManagerSelectionListener extends SelectionAdapter {
    final ServiceManagerPage page;
    final Composite endpointComposite;

    AccessManagerSelectionListener(ServiceManagerPage page, Composite endpointComposite) {
        this.page = page;
        this.endpointComposite = endpointComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        WidgetUtils.setChildrenEnabled(endpointComposite, page.accessManagerButton.getSelection());
    }
}
