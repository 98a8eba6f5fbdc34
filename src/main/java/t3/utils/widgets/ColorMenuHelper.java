package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.colorpresets.ColorPreset;

/**
 * The Color submenu of the connection tree: the preset colours, a custom colour picked in the
 * system colour dialog, and an entry that drops the own colour so the item takes its parent's.
 */
public final class ColorMenuHelper {

    private ColorMenuHelper() {
    }

    /**
     * Adds the submenu. The chosen colour is handed to onColor (null for the parent's colour); the
     * colour dialog starts from currentColor.
     */
    public static void addColorItem(Menu menu, Consumer<Color> onColor, Supplier<Color> currentColor, String parentLabel) {
        MenuItem cascade = new ContextMenuItem(menu, SWT.CASCADE);
        cascade.setText("&Color");
        Menu colors = new Menu(menu);
        cascade.setMenu(colors);

        MenuItem parent = new ContextMenuItem(colors, SWT.PUSH);
        parent.setText(parentLabel);
        parent.addListener(SWT.Selection, e -> onColor.accept(null));
        new MenuItem(colors, SWT.SEPARATOR);

        for (ColorPreset preset : ColorPreset.values()) {
            if (preset == ColorPreset.NONE) {
                continue;
            }
            MenuItem item = new ContextMenuItem(colors, SWT.PUSH);
            item.setText(preset.getDescription());
            item.setImage(preset.getIcon());
            item.addListener(SWT.Selection, e -> onColor.accept(new Color(menu.getDisplay(), preset.getRGB())));
        }
        new MenuItem(colors, SWT.SEPARATOR);

        MenuItem custom = new ContextMenuItem(colors, SWT.PUSH);
        custom.setText("&Custom...");
        custom.addListener(SWT.Selection, e -> {
            ColorDialog dialog = new ColorDialog(menu.getShell());
            Color current = currentColor.get();
            if (current != null) {
                dialog.setRGB(current.getRGB());
            }
            RGB rgb = dialog.open();
            if (rgb != null) {
                onColor.accept(new Color(menu.getDisplay(), rgb));
            }
        });
    }
}
