/*
 * Opens the popup menu just below the editor's menu tool item when selected, after the editor has
 * prepared the menu items.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class ShowMenuListener extends SelectionAdapter {

    final Menu popupMenu;
    final DocumentsEditor editor;

    ShowMenuListener(final DocumentsEditor editor, final Menu popupMenu) {
        this.editor = editor;
        this.popupMenu = popupMenu;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.editor.prepareMenu();
        final Rectangle rect = this.editor.menuToolItem.getBounds();
        // Bottom-left corner of the tool item in toolbar coordinates, converted to display
        // coordinates because Menu.setLocation expects display coordinates.
        final Point pt = new Point(rect.x, rect.y + rect.height);
        final Point point = this.editor.toolBar.toDisplay(pt);
        this.popupMenu.setLocation(point.x, point.y);
        this.popupMenu.setVisible(true);
    }
}
