/*
 * Shows a popup next to the info toolbar, explaining that the option needs a build with bundled
 * mongo tools and naming the product from the license checker. ToolSelector attaches this only
 * when no bundled executable is available for its tool.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.LicenseChecker;
import t3.utils.gui.LayoutFactory;

class InfoListener extends SelectionAdapter {
    final Composite composite;
    final ToolBar toolBar;
    final ToolSelector owner;

    InfoListener(ToolSelector owner, Composite composite, ToolBar toolBar) {
        this.owner = owner;
        this.composite = composite;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell shell = LayoutFactory.createPopupShell(this.composite.getShell(),
                "This option is only available in versions of " + LicenseChecker.getName() + " with bundled mongo tools.",
                200, 200, toolBar);
        shell.setVisible(true);
        shell.setFocus();
    }
}
