package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Shared colours by RGB value. A colour is made once and kept for the life of the application,
 * so callers never dispose what they get here.
 */
public final class ColorRegistry {

    private static final Map<RGB, Color> COLORS = new HashMap<>();

    private ColorRegistry() {
    }

    public static Color getColor(RGB rgb) {
        synchronized (COLORS) {
            return COLORS.computeIfAbsent(rgb, value -> new Color(Display.getDefault(), value));
        }
    }

    public static Color getColor(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    public static Color fromRgb(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    public static Color getRgbColor(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    /** Background of an input whose value is invalid. */
    public static Color errorColor() {
        return Theme.getColor("error-background", new RGB(255, 210, 210));
    }

    public static Color getErrorColor() {
        return errorColor();
    }

    public static Color getToolBarForeground() {
        return Theme.getColor("text", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }

    /**
     * The colour blended with the widget background, alpha 255 keeping it as it is and 0 giving
     * the background; used for text that shows as disabled.
     */
    public static Color fade(Color color, int alpha) {
        RGB fg = color.getRGB();
        RGB bg = Theme.getColor("primary-background",
                Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)).getRGB();
        int a = Math.max(0, Math.min(255, alpha));
        return getColor(blend(fg.red, bg.red, a), blend(fg.green, bg.green, a), blend(fg.blue, bg.blue, a));
    }

    public static Color adjust(Color color, int alpha) {
        return fade(color, alpha);
    }

    private static int blend(int fg, int bg, int alpha) {
        return (fg * alpha + bg * (255 - alpha)) / 255;
    }
}
