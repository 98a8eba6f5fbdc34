package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Knows whether the application runs in the dark or the light theme. The theme is chosen once
 * at start from the settings (before the first window opens); icons, named colours and the
 * default widget colours all follow it.
 */
public final class ThemeManager {

    public static final String LIGHT = "light";
    public static final String DARK = "dark";
    /** Follows the operating system's dark mode. */
    public static final String SYSTEM = "system";

    public static final ThemeManager INSTANCE = new ThemeManager();
    /** The same manager, under the names older callers use. */
    public static final ThemeManager instance = INSTANCE;
    public static final ThemeManager current = INSTANCE;

    private boolean dark;

    private ThemeManager() {
    }

    /**
     * Chooses the theme by its settings name: "dark", "system" (the OS's choice) or anything
     * else for light.
     */
    public void setTheme(String name) {
        if (DARK.equalsIgnoreCase(name)) {
            dark = true;
        } else if (SYSTEM.equalsIgnoreCase(name)) {
            dark = Display.isSystemDarkTheme();
        } else {
            dark = false;
        }
    }

    public boolean isDarkTheme() {
        return dark;
    }

    public boolean isDark() {
        return dark;
    }

    /**
     * In the dark theme every new control gets the theme's background and text colours; SWT
     * sends the skin event once for each widget it creates.
     */
    public void applyToDisplay(Display display) {
        if (!dark) {
            return;
        }
        display.addListener(SWT.Skin, ThemeManager::skin);
    }

    private static void skin(Event event) {
        if (event.widget instanceof Control) {
            Control control = (Control) event.widget;
            control.setBackground(Theme.getColor("primary-background"));
            control.setForeground(Theme.getColor("text"));
        }
    }

    /** Static view of the theme choice for code that only asks whether it is dark. */
    public static final class DarkModeCheck {

        /** How much the comparison colours are darkened in the dark theme. */
        private static final int DARK_BRIGHTNESS_BASE = 120;

        private DarkModeCheck() {
        }

        public static boolean isDark() {
            return INSTANCE.dark;
        }

        public static boolean isDarkMode() {
            return INSTANCE.dark;
        }

        public static boolean isActive() {
            return INSTANCE.dark;
        }

        public static boolean isEnabled() {
            return INSTANCE.dark;
        }

        /** The folder of the current theme's icons, ending with a slash. */
        public static String getIconBasePath() {
            return "t3/utils/Icons8/" + (INSTANCE.dark ? DARK : LIGHT) + "/";
        }

        public static int getBrightnessBase() {
            return INSTANCE.dark ? DARK_BRIGHTNESS_BASE : 0;
        }
    }
}
