package t3.utils.gui.dialogs.styles;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorRegistry;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.DarkModeCheck;

/**
 * How a message box looks for one level of message (information, warning, error): its icon, its
 * background, its border and its text colour, each in a light and a dark theme variant.
 */
public class ProfilerModel {

    public static final ProfilerModel INFO = new ProfilerModel(IconKey.Info,
            new RGB(229, 241, 251), new RGB(153, 201, 239), new RGB(33, 37, 41),
            new RGB(22, 48, 72), new RGB(44, 96, 140), new RGB(222, 226, 230));
    public static final ProfilerModel WARNING = new ProfilerModel(IconKey.Warning,
            new RGB(255, 244, 206), new RGB(255, 214, 102), new RGB(33, 37, 41),
            new RGB(66, 54, 18), new RGB(140, 110, 30), new RGB(222, 226, 230));
    public static final ProfilerModel ERROR = new ProfilerModel(IconKey.Error,
            new RGB(253, 231, 233), new RGB(241, 112, 122), new RGB(33, 37, 41),
            new RGB(72, 26, 30), new RGB(150, 50, 58), new RGB(222, 226, 230));

    private final IconKey icon;
    private final RGB[] light;
    private final RGB[] dark;

    private ProfilerModel(IconKey icon, RGB background, RGB border, RGB text, RGB darkBackground, RGB darkBorder,
            RGB darkText) {
        this.icon = icon;
        this.light = new RGB[] { background, border, text };
        this.dark = new RGB[] { darkBackground, darkBorder, darkText };
    }

    /** The same look as the given one. */
    protected ProfilerModel(ProfilerModel look) {
        this.icon = look.icon;
        this.light = look.light;
        this.dark = look.dark;
    }

    private Color color(int index) {
        return ColorRegistry.getColor(DarkModeCheck.INSTANCE.isDarkMode() ? dark[index] : light[index]);
    }

    public IconKey getIcon() {
        return icon;
    }

    public Color getBackgroundColor() {
        return color(0);
    }

    /** The colour of the box's border. */
    public Color getForegroundColor() {
        return color(1);
    }

    public Color getTextColor() {
        return color(2);
    }
}
