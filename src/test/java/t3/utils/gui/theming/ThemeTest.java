package t3.utils.gui.theming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The light and dark themes and their named colours.
 */
class ThemeTest {

    private Display display;

    @BeforeEach
    void open() {
        display = Display.getDefault();
    }

    @AfterEach
    void light() {
        ThemeManager.INSTANCE.setTheme(ThemeManager.LIGHT);
    }

    @Test
    void theLightThemeKeepsTheCallersColoursAndTheDarkOneReplacesThem() {
        Color gray = display.getSystemColor(SWT.COLOR_GRAY);
        ThemeManager.instance.setTheme("light");
        assertFalse(ThemeManager.DarkModeCheck.isDark());
        assertSame(gray, Theme.getColor("links", gray));
        assertEquals(new RGB(0, 0, 0), Theme.getColor("text").getRGB());
        assertEquals("t3/utils/Icons8/light/", ThemeManager.DarkModeCheck.getIconBasePath());

        ThemeManager.instance.setTheme("Dark");
        assertTrue(DarkModeCheck.INSTANCE.isEnabled());
        assertEquals(new RGB(100, 160, 240), Theme.getColor("links", gray).getRGB());
        assertEquals("t3/utils/Icons8/dark/", ThemeManager.DarkModeCheck.getIconBasePath());
        assertEquals(120, ThemeManager.DarkModeCheck.getBrightnessBase());
        assertNull(Theme.getColor("no-such-colour"));
        assertEquals(new RGB(1, 2, 3), Theme.getColor("no-such-colour", new RGB(1, 2, 3)).getRGB());
    }

    @Test
    void theSystemChoiceFollowsTheOperatingSystem() {
        ThemeManager.INSTANCE.setTheme(ThemeManager.SYSTEM);
        assertEquals(Display.isSystemDarkTheme(), ThemeManager.INSTANCE.isDarkTheme());
    }
}
