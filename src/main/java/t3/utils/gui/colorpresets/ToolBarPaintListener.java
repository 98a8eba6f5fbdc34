/*
 * The editor registers this paint listener only on Linux. On every toolbar paint it swaps the tool
 * item icons: a disabled item gets a disabled copy of its current image, and an enabled item gets
 * its registry icon back through its stored IconKey.
 */
package t3.utils.gui.colorpresets;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.WidgetFactory2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class ToolBarPaintListener implements PaintListener {
    final Map items;
    final ColorTableEditor editor;

    ToolBarPaintListener(ColorTableEditor editor, Map items) {
        this.editor = editor;
        this.items = items;
    }

    @Override
    public void paintControl(PaintEvent e) {
        for (Map.Entry<ToolItem, IconKey> entry : (Set<Map.Entry<ToolItem, IconKey>>) items.entrySet()) {
            ToolItem item = entry.getKey();
            IconKey key = entry.getValue();
            if (!item.isEnabled() && item.getImage() != null) {
                item.setImage(WidgetFactory2.createDisabledImage(item.getImage()));
            } else {
                // Restoring the icon from its key, rather than from the current image, undoes the
                // disabled rendering once the item is enabled again.
                item.setImage(IconRegistry2.getIcon(key));
            }
        }
    }
}
