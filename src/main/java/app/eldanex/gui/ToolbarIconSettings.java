/*
 * Holds the toolbar's icon size and label visibility as static state shared by the whole GUI,
 * starting with large icons and labels shown. Each accepted change is written to the application
 * settings and saved at once.
 */
package app.eldanex.gui;

public class ToolbarIconSettings {
    static IconSize iconSize = IconSize.LARGE_ICONS;
    static boolean showLabels = true;
    private static final int LABELED_ROW_PADDING = 37;
    private static final int UNLABELED_ROW_PADDING = 17;

    static int getButtonHeight() {
        // Button height is the icon size plus 37 with labels or plus 17 without; for an icon size
        // of 32 with labels shown, it is 69.
        return iconSize.getSize() + (showLabels ? LABELED_ROW_PADDING : UNLABELED_ROW_PADDING);
    }

    public static boolean isLabelsVisible() {
        return showLabels;
    }

    public static boolean isNoIcons() {
        return iconSize == IconSize.NO_ICONS;
    }

    static boolean isLabelsHidden() {
        return !showLabels;
    }

    static void setIconSize(IconSize iconSize) {
        // Never hide both icons and labels at once
        if (iconSize == IconSize.NO_ICONS && isLabelsHidden()) {
            return;
        }
        ToolbarIconSettings.iconSize = iconSize;
        t3.utils.properties.AppSettings.getSettings().setIconSize(iconSize.getSize());
        t3.utils.properties.AppSettings.getSettings().save();
    }

    static void setShowLabels(boolean showLabels) {
        // Mirrors setIconSize: labels cannot be hidden while icons are off, so at least one of the
        // two stays visible, and a refused change is neither stored nor saved.
        if (!showLabels && isNoIcons()) {
            return;
        }
        ToolbarIconSettings.showLabels = showLabels;
        t3.utils.properties.AppSettings.getSettings().setLabelsVisible(showLabels);
        t3.utils.properties.AppSettings.getSettings().save();
    }
}
