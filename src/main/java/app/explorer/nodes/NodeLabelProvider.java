/*
 * Supplies the explorer tree's text, icon, font and foreground color for each element. Tree nodes
 * give their own name and icon. Query nodes whose resource has a color preference get their icon
 * drawn over a color swatch. Disabled nodes get a disabled image and gray text. Swatch images are
 * created on demand, cached by color and icon, and freed together in dispose, so the provider owns
 * them and must be disposed.
 */
package app.explorer.nodes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import app.utils.connman.ResourceColorPreferences;
import t3.utils.gui.FontCache;
import t3.utils.gui.ImageHelper;
import t3.utils.gui.FontKey;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;

public class NodeLabelProvider extends ColumnLabelProvider {
    /**
     * Keyed by a two-element list of RGB value and icon key, which compares element by element;
     * each value holds the swatch and the overlay built from it, so dispose can free both.
     */
    private final Map<List<Object>, Image[]> resourceColorImages = new HashMap<>();

    @Override
    public void dispose() {
        for (Image[] images : resourceColorImages.values()) {
            for (Image img : images) {
                img.dispose();
            }
        }
        resourceColorImages.clear();
        super.dispose();
    }
    @Override
    public String getText(Object element) {
        if (element instanceof TreeNode2) {
            String texts = ((TreeNode2) element).getName();
            // Access Manager folders add their info text in parentheses after the name.
            if (element instanceof AccessManagerFolder) {
                // For example, the Access Manager folder is labeled "Access Manager Resources
                // (read-only)".
                texts += " (" + ((AccessManagerFolder) element).getInfo() + ")";
            }
            return texts;
        }
        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof TreeNode2) {
            TreeNode2 node = (TreeNode2) element;
            final IconKey icon = ((TreeNode2) element).getIcon();
            Image image = IconRegistry2.getIcon(icon);
            if (element instanceof QueryNode) {
                QueryNode queryNode = (QueryNode) element;
                final Color resourceColorPreference = ResourceColorPreferences.forResource(queryNode.getResourceInfo().getResourceId()).getColor();
                Image resourceColorImage = null;
                if (resourceColorPreference != null) {
                    // Queries whose resources share a color and icon reuse one image pair, so the
                    // number of images grows with distinct colors rather than with nodes.
                    List<Object> key = Arrays.asList(resourceColorPreference.getRGB(), icon);
                    Image[] cached = resourceColorImages.get(key);
                    if (cached == null) {
                        resourceColorImage = ImageHelper.createColorImage(resourceColorPreference, 20, 16);
                        cached = new Image[] { resourceColorImage, ImageHelper.overlay(resourceColorImage, IconRegistry2.getIconPath(icon)) };
                        resourceColorImages.put(key, cached);
                    }
                    // Index 1 is the overlaid icon; index 0, the plain swatch, is kept so dispose
                    // can free it too.
                    image = cached[1];
                }
            }
            return node.isDisabled() ? WidgetFactory2.toDisabledImage(image) : image;
        } else {
            Image image = super.getImage(element);
            return WidgetFactory2.toDisabledImage(image);
        }
    }

    @Override
    public Font getFont(Object element) {
        // Only TreeNode elements, such as the connection and invites folders, get the dialog title
        // font.
        if (element instanceof TreeNode) {
            return FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, WidgetUtils.getDisplay());
        }
        return super.getFont(element);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof TreeNode2) {
            TreeNode2 node = (TreeNode2) element;
            // Returning null keeps the viewer's default color; disabled nodes use the theme color,
            // falling back to system gray.
            return node.isDisabled() ? Theme.getColor("text-table-disabled", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) : null;
        }
        return null;
    }
}
