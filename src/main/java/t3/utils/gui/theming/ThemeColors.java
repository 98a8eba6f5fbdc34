package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Backgrounds of the side panes (connection tree, resources, operations), looked up in the
 * theme on every call so a theme chosen after class loading still applies.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    private static Color widgetBackground() {
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    }

    /** Background of a pane's header and toolbar. */
    public static Color backgroundColor() {
        return Theme.getColor("secondary-background", widgetBackground());
    }

    public static Color getPaneBackground() {
        return backgroundColor();
    }

    /** Background of controls that sit directly on a window. */
    public static Color getDefaultBackground() {
        return Theme.getColor("primary-background", widgetBackground());
    }
}
