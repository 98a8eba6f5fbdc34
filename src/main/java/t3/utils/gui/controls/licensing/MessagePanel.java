package t3.utils.gui.controls.licensing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconRegistry;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A message in a rounded box coloured for its level, with the level's icon in front. The text may
 * hold links, which open in the browser.
 */
public class MessagePanel extends Composite {

    public MessagePanel(Composite parent, String text, ArrayValue level) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().setColumns(2).setMargins(8, 6).build());
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        addPaintListener(e -> {
            Point size = getSize();
            e.gc.setBackground(level.getBackgroundColor());
            e.gc.setForeground(level.getForegroundColor());
            e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
            e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
        });
        Label icon = new Label(this, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(level.getIcon()));
        icon.setBackground(level.getBackgroundColor());
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        Link message = new Link(this, SWT.WRAP);
        message.setText(text == null ? "" : text);
        message.setForeground(level.getTextColor());
        message.setBackground(level.getBackgroundColor());
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        WidgetUtils.enableLinks(message);
    }
}
