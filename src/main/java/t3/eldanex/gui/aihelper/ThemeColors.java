/*
 * Chooses the AI helper's border, background, panel and accent colours once, when the class loads,
 * taking a dark or light RGB from the dark-mode check, while the search no-match background is
 * looked up again on every call.
 */
package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

public class ThemeColors {
    /**
     * Static final, so a theme change after class loading does not change these values.
     */
    public static final Color borderColor = ThemeManager.DarkModeCheck.isDark()
        ? ColorRegistry.fromRgb(73, 75, 78)
        : ColorRegistry.fromRgb(188, 188, 188);

    public static final Color backgroundColor = ColorRegistry.getColor(
            ThemeManager.DarkModeCheck.isDark() ? new RGB(49, 49, 49) : new RGB(225, 225, 225)
    );

    public static final Color panelBackground = ColorRegistry.getColor(
            ThemeManager.DarkModeCheck.isDark() ? new RGB(59, 61, 63) : new RGB(245, 245, 245)
    );

    public static final Color accentColor = ColorRegistry.getColor(
            ThemeManager.DarkModeCheck.isDark() ? new RGB(96, 165, 250) : new RGB(30, 64, 175)
    );

    /**
     * Looks the colour up by theme key on each call, passing an RGB that the theme may use when it
     * has no entry for the key.
     */
    public static Color getSearchNoMatchBackground() {
        return Theme.getColor(
                "search-no-match-background",
                new RGB(233, 212, 212)
        );
    }
}
