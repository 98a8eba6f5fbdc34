/*
 * Opens a pop-up menu when a color cell is edited. The menu lists each ColorPreset as a check
 * item, then a separator and a Custom item, with the row's current option checked. Choosing a
 * preset goes through SetOptionListener, and choosing Custom opens a color dialog through
 * CustomColorListener. Both listeners update the ColorItem and refresh the table, reaching it
 * through this object's editor and parent fields.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.ActionEditingSupport;

/**
 * Cell editor to edit color cells based on their option
 *
 */
class ColorOptionEditingSupport extends ActionEditingSupport {
    final Composite parent;
    final ColorTableEditor editor;

    ColorOptionEditingSupport(ColorTableEditor editor, ColumnViewer viewer, Composite parent) {
        super(viewer);
        this.editor = editor;
        this.parent = parent;
    }

    @Override
    protected void onEdit(Object element) {
        if (element instanceof ColorItem) {
            ColorItem row = (ColorItem) element;
            Menu menu = new Menu(parent.getShell(), SWT.POP_UP);

            for (ColorPreset option : ColorPreset.values()) {
                MenuItem optionItem = new MenuItem(menu, SWT.CHECK);
                optionItem.setImage(option.getIcon());
                optionItem.setText(option.getDescription());
                // For a CustomColor this is false for every preset, because CustomColor.equals
                // rejects other classes, so only Custom ends up checked.
                boolean pSelected = row.getPreset().equals(option);
                optionItem.setSelection(pSelected);
                optionItem.addSelectionListener(new SetOptionListener(this, element, option));
            }
            new MenuItem(menu, SWT.SEPARATOR);
            {
                MenuItem mi = new MenuItem(menu, SWT.CHECK);
                mi.setImage(editor.pickerIcon);
                mi.setText("Custom");
                // Checked exactly when the current option reports isPreset as false.
                mi.setSelection(!row.getPreset().isPreset());
                mi.addSelectionListener(new CustomColorListener(this, element));
            }
            // The menu is not kept anywhere, because each item's listener already holds the row it
            // has to change.
            menu.setVisible(true);
        }
    }
}
