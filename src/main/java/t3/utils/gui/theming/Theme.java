package t3.utils.gui.theming;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorRegistry;

/**
 * Named colours of the current theme ("text", "primary-background", "smooth-border", ...).
 * A name the theme does not define gives the caller's fallback, so the light theme mostly
 * keeps the platform's own colours while the dark theme replaces them. The names asked for
 * without a fallback are defined in both themes.
 */
public final class Theme {

    private static final Map<String, RGB> LIGHT = new HashMap<>();
    private static final Map<String, RGB> DARK = new HashMap<>();

    static {
        LIGHT.put("text", new RGB(0, 0, 0));
        LIGHT.put("primary-background", new RGB(255, 255, 255));
        LIGHT.put("secondary-background", new RGB(240, 240, 240));
        LIGHT.put("tertiary-background", new RGB(230, 230, 230));
        LIGHT.put("alternate-background", new RGB(227, 227, 227));
        LIGHT.put("smooth-border", new RGB(203, 202, 203));

        DARK.put("text", new RGB(220, 220, 220));
        DARK.put("text-alternate", new RGB(180, 180, 180));
        DARK.put("text-table-disabled", new RGB(120, 120, 120));
        DARK.put("primary-background", new RGB(43, 43, 43));
        DARK.put("secondary-background", new RGB(50, 52, 54));
        DARK.put("tertiary-background", new RGB(60, 63, 65));
        DARK.put("alternate-background", new RGB(70, 72, 74));
        DARK.put("registration-content-background", new RGB(43, 43, 43));
        DARK.put("tab-non-selection-hover-background", new RGB(60, 63, 65));
        DARK.put("smooth-border", new RGB(85, 85, 85));
        DARK.put("links", new RGB(100, 160, 240));
        DARK.put("search-no-match-background", new RGB(90, 50, 50));
        DARK.put("dcs-match-field-text", new RGB(230, 230, 230));
        DARK.put("dcs-field-excluded-background", new RGB(70, 60, 60));
        DARK.put("license-text-disabled", new RGB(120, 120, 120));
        DARK.put("editorToolbar.text-foreground", new RGB(180, 180, 180));
        DARK.put("autocompletion-proposal-identifier", new RGB(220, 220, 220));
        DARK.put("autocompletion-proposal-match", new RGB(110, 160, 255));
        DARK.put("autocompletion-proposal-signature", new RGB(150, 150, 150));
    }

    private Theme() {
    }

    private static RGB lookup(String name) {
        return (ThemeManager.INSTANCE.isDarkTheme() ? DARK : LIGHT).get(name);
    }

    /** The theme's colour for the name, or null when the theme does not define it. */
    public static Color getColor(String name) {
        RGB rgb = lookup(name);
        return rgb == null ? null : ColorRegistry.getColor(rgb);
    }

    public static Color getNamedColor(String name) {
        return getColor(name);
    }

    public static Color getColor(String name, Color fallback) {
        RGB rgb = lookup(name);
        return rgb == null ? fallback : ColorRegistry.getColor(rgb);
    }

    public static Color getColor(String name, RGB fallback) {
        RGB rgb = lookup(name);
        return ColorRegistry.getColor(rgb == null ? fallback : rgb);
    }

    public static Color getRgbColor(String name, RGB fallback) {
        return getColor(name, fallback);
    }

    public static Color getColorOrDefault(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color getThemeColor(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color color(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color colorOf(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color get(String name, Color fallback) {
        return getColor(name, fallback);
    }
}
