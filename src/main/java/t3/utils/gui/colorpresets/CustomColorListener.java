/*
 * Handles the Custom menu item. It opens a color dialog on the cell editor's shell and, if a color
 * is chosen, stores it on the row as a CustomColor and refreshes the table.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

/**
 * On selection listener to set a custom color
 *
 */
class CustomColorListener extends SelectionAdapter {
    final Object row;
    final ColorOptionEditingSupport editor;

    CustomColorListener(ColorOptionEditingSupport editor, Object row) {
        this.editor = editor;
        this.row = row;
    }

    public void widgetSelected(SelectionEvent e) {
        ColorDialog dialog = new ColorDialog(editor.parent.getShell());
        RGB rgb = dialog.open();
        // open returns null when the dialog is cancelled, and then the row keeps its current
        // option.
        if (rgb != null) {
            ((ColorItem) row).setPreset(new CustomColor(rgb));
            editor.editor.viewer.refresh();
        }
    }
}
