package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Grid layouts by column count, and the small pop-up that explains a disabled option.
 */
public final class LayoutFactory {

    private LayoutFactory() {
    }

    /** A grid of the given columns without margins. */
    public static GridLayout gridLayout(int columns) {
        return LayoutBuilder.create().setColumns(columns).build();
    }

    public static GridLayout createGridLayout(int columns) {
        return gridLayout(columns);
    }

    public static GridLayout createLayout(int columns) {
        return gridLayout(columns);
    }

    /**
     * A borderless pop-up with the message, placed under the tool bar that opened it and
     * closed as soon as it loses focus.
     */
    public static Shell createPopupShell(Shell parent, String message, int width, int height, ToolBar anchor) {
        Shell popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM);
        popup.setLayout(LayoutBuilder.createDefault().build());
        Label label = new Label(popup, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        popup.setSize(WidgetUtils.scaleWidth(width), WidgetUtils.scaleHeight(height));
        popup.setLocation(anchor.toDisplay(0, anchor.getSize().y));
        popup.addListener(SWT.Deactivate, e -> popup.dispose());
        return popup;
    }
}
