package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The tooltip popup of the global toolbar: the button's name in the header and, for a button the
 * licence does not include, the edition that unlocks it in the body. It goes away when clicked or
 * when the pointer leaves it.
 */
class DisposableShell {
    final Shell mainShell;
    final Control headerControl;
    final Control bodyControl;

    DisposableShell(Point location, Shell parent, String text, boolean disabled) {
        mainShell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 6;
        layout.marginHeight = 4;
        mainShell.setLayout(layout);
        mainShell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

        int lineBreak = text.indexOf('\n');
        Label header = new Label(mainShell, SWT.NONE);
        header.setText(lineBreak < 0 ? text : text.substring(0, lineBreak));
        header.setBackground(mainShell.getBackground());
        headerControl = header;

        Composite body = new Composite(mainShell, SWT.NONE);
        body.setLayout(new GridLayout(1, false));
        body.setBackground(mainShell.getBackground());
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (disabled && lineBreak >= 0) {
            Label note = new Label(body, SWT.WRAP);
            note.setText(text.substring(lineBreak).trim());
            note.setBackground(mainShell.getBackground());
        }
        bodyControl = body;

        for (Control control : new Control[] { mainShell, headerControl, bodyControl }) {
            control.addMouseListener(new DisposeOnMouseDownAdapter(this));
            control.addMouseTrackListener(new PopupMouseExitListener(this));
        }
        mainShell.pack();
        // placed just below the pointer, so the popup does not cover the button it describes
        mainShell.setLocation(location.x, location.y + 20);
        mainShell.setVisible(true);
    }

    void dispose() {
        if (!mainShell.isDisposed()) {
            mainShell.dispose();
        }
    }
}
