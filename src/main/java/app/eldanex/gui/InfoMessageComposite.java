/*
 * Shows a message beside an info icon in a two-column grid with margins of 10 and 0. The icon is
 * centred at the top of its cell, while the label takes all spare space.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InfoMessageComposite extends Composite {
    public InfoMessageComposite(Composite parent, String message) {
        super(parent, 0);
        setLayout(t3.utils.swt.LayoutBuilder.create().numColumns(2).margins(10, 0).build());
        Label icon = new Label(this, 0);
        icon.setLayoutData(t3.utils.swt.GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.TOP).build());
        icon.setImage(t3.utils.gui.icons.IconRegistry2.getIcon(t3.utils.gui.icons.IconKey.Info));
        // Style 64 is SWT.WRAP, so long messages wrap within the grabbed width.
        Label messageLabel = new Label(this, 64);
        messageLabel.setLayoutData(t3.utils.swt.GridDataBuilder.create().setGrabExcessSpace(true, true).build());
        messageLabel.setText(message);
    }
}
