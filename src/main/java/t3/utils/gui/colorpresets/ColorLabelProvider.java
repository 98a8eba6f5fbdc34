/*
 * Supplies the text, icon and foreground color for the color column of each ColorItem row. It
 * reads the editor's enabled flag on every call, so a refresh after setEnabled switches every row
 * between its option's own icon and color and the editor's shared disabled icon and grey.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.swt.StyledLabelProvider;
import t3.utils.gui.ColorRegistry;

/**
 * Label Provider that delivers colors described by a {@link ColorItem} row
 */
class ColorLabelProvider extends StyledLabelProvider {
    final ColorTableEditor editor;

    ColorLabelProvider(ColorTableEditor editor) {
        this.editor = editor;
    }

    @Override
    public StyledString getStyledText(Object o) {
        if (o instanceof ColorItem) {
            ColorItem row = (ColorItem) o;
            return new StyledString(row.getPreset().getDescription());
        }
        // Elements that are not ColorItem get empty text and a null image and foreground.
        return new StyledString("");
    }

    @Override
    public Image getImage(Object o) {
        if (o instanceof ColorItem) {
            ColorItem row = (ColorItem) o;
            return editor.enabled ? row.getPreset().getIcon() : editor.disabledIcon;
        }
        return null;
    }

    @Override
    public Color getForeground(Object o) {
        if (o instanceof ColorItem) {
            ColorItem row = (ColorItem) o;
            // Disabled rows all share the grey (94, 93, 94) foreground instead of their option's
            // RGB.
            return editor.enabled ? ColorRegistry.getColor(row.getPreset().getRGB()) : editor.disabledForeground;
        }
        return null;
    }
}
