/*
 * Handles one preset item in the cell's pop-up menu. It assigns that preset to the captured row
 * and refreshes the editor's viewer so that the color column repaints.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection listener to set a color option
 *
 */
class SetOptionListener extends SelectionAdapter {
    final Object row;
    final ColorPreset option;
    final ColorOptionEditingSupport editor;

    SetOptionListener(ColorOptionEditingSupport editor, Object row, ColorPreset option) {
        this.editor = editor;
        this.row = row;
        this.option = option;
    }

    public void widgetSelected(SelectionEvent e) {
        ((ColorItem) row).setPreset(option);
        // Without this refresh, the label provider would keep showing the previous option.
        editor.editor.viewer.refresh();
    }
}
