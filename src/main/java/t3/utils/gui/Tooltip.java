package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;

/**
 * A tooltip shown at once below a control, for texts that change while the pointer moves over
 * it. It stays until disposed.
 */
public class Tooltip {

    private final ToolTip tip;

    public Tooltip(Control control, String text) {
        tip = new ToolTip(control.getShell(), SWT.NONE);
        tip.setMessage(text == null ? "" : text);
        Point location = control.toDisplay(0, control.getSize().y);
        tip.setLocation(location);
        tip.setVisible(true);
    }

    public boolean isVisible() {
        return !tip.isDisposed() && tip.isVisible();
    }

    public void dispose() {
        if (!tip.isDisposed()) {
            tip.dispose();
        }
    }
}
