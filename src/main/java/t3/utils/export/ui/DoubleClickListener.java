/*
 * Turns a mouse double-click into a call to the wizard's activateSelection; single clicks and
 * other mouse events do nothing.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    final ExportWizard wizard;

    DoubleClickListener(ExportWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        wizard.activateSelection();

    }
}
