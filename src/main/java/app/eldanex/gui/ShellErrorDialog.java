package app.eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * A message about the shell executable that ends in a link, such as where to download a shell
 * that supports the connection's authentication; the link opens in the system browser.
 */
class ShellErrorDialog extends MessageDialog {

    private final String url;

    ShellErrorDialog(AppWindow window, Shell parent, String title, org.eclipse.swt.graphics.Image titleImage,
            String message, int kind, String[] buttonLabels, int defaultIndex, String url) {
        super(parent, title, titleImage, message, kind, buttonLabels, defaultIndex);
        this.url = url;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Link link = new Link(parent, SWT.NONE);
        link.setText("<a>" + url + "</a>");
        link.addListener(SWT.Selection, e -> {
            if (!Program.launch(url)) {
                Logger.warn("Could not open {0} in the browser", url);
            }
        });
        return link;
    }
}
