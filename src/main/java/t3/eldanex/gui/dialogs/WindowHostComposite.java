/*
 * A composite that remembers the Window it belongs to, so code holding only the widget can reach
 * that window through getWindow. SidePanelWindow passes itself as both the host and the window.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class WindowHostComposite extends Composite {

    private final Window window;

    final SidePanelWindow host;


    public WindowHostComposite(final SidePanelWindow host, final Composite parent, final int style, final Window window) {
        super(parent, style);
        this.host = host;
        this.window = window;
    }

    public Window getWindow() {
        return this.window;
    }
}
