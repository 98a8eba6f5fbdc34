package t3.utils.swt;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorRegistry;
import t3.utils.gui.ImageHelper;

/**
 * The "Tab Color" submenu of the tab context menu: a few colours for the tab title, and the
 * default colour when there is one to go back to.
 */
public final class TabColorMenu {

    private static final String[] NAMES = { "Red", "Orange", "Green", "Blue", "Purple", "Grey" };
    private static final RGB[] COLORS = { new RGB(204, 51, 51), new RGB(230, 126, 34), new RGB(46, 139, 87),
            new RGB(41, 98, 197), new RGB(142, 68, 173), new RGB(127, 127, 127) };

    private TabColorMenu() {
    }

    public static void addColorItems(Menu menu, Consumer<Color> onColor, Supplier<Color> defaultColor) {
        MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
        cascade.setText("Tab &Color");
        Menu colors = new Menu(cascade);
        cascade.setMenu(colors);
        Color fallback = defaultColor.get();
        if (fallback != null) {
            MenuItem item = new MenuItem(colors, SWT.PUSH);
            item.setText("Default");
            item.addListener(SWT.Selection, e -> onColor.accept(fallback));
            new MenuItem(colors, SWT.SEPARATOR);
        }
        for (int i = 0; i < NAMES.length; i++) {
            Color color = ColorRegistry.getColor(COLORS[i]);
            MenuItem item = new MenuItem(colors, SWT.PUSH);
            item.setText(NAMES[i]);
            org.eclipse.swt.graphics.Image swatch = ImageHelper.createColorSwatch(color, 12, 12);
            item.setImage(swatch);
            item.addDisposeListener(e -> swatch.dispose());
            item.addListener(SWT.Selection, e -> onColor.accept(color));
        }
    }
}
