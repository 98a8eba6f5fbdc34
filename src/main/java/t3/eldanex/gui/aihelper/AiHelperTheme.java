package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.ThemeManager;

/**
 * Colours of the AI helper's answers: inline code is set off from the text around it, in light and
 * dark mode alike. Like ThemeColors, the mode is read once, when the class is initialised.
 */
public final class AiHelperTheme {

    public static final Color CODE_BACKGROUND = ColorRegistry.getColor(
            ThemeManager.DarkModeCheck.isDark() ? new RGB(43, 43, 43) : new RGB(236, 236, 236));

    public static final Color CODE_FOREGROUND = ColorRegistry.getColor(
            ThemeManager.DarkModeCheck.isDark() ? new RGB(230, 150, 110) : new RGB(160, 40, 40));

    private AiHelperTheme() {
    }
}
