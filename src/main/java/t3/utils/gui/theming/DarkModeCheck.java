package t3.utils.gui.theming;

/**
 * Instance view of ThemeManager's dark-mode flag, for code that keeps a reference to it.
 */
public final class DarkModeCheck {

    public static final DarkModeCheck INSTANCE = new DarkModeCheck();

    private DarkModeCheck() {
    }

    public boolean isEnabled() {
        return ThemeManager.INSTANCE.isDarkTheme();
    }

    public boolean isDarkMode() {
        return ThemeManager.INSTANCE.isDarkTheme();
    }
}
