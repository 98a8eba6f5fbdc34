package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.WidgetUtils;

/**
 * Choosing the licence manager makes the Access Manager endpoint read-only.
 */
class LicenseManagerSelectionListener extends SelectionAdapter {
    final ServiceManagerPage page;
    final Button licenseManagerButton;
    final Composite endpointComposite;

    LicenseManagerSelectionListener(ServiceManagerPage page, Button licenseManagerButton, Composite endpointComposite) {
        this.page = page;
        this.licenseManagerButton = licenseManagerButton;
        this.endpointComposite = endpointComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        WidgetUtils.setChildrenEnabled(endpointComposite, !licenseManagerButton.getSelection());
    }
}
