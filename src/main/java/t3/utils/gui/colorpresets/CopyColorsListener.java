/*
 * Handles the drop-down "Copy colors from" tool item. It builds a pop-up with one entry per
 * PresetMenuEntry in the editor's presets list and titles each entry with its tab title. Selecting
 * an entry passes it to PresetSelectionListener, which applies that entry's scheme.
 */
package t3.utils.gui.colorpresets;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class CopyColorsListener extends SelectionAdapter {
    final Composite parent;
    final ColorTableEditor editor;

    CopyColorsListener(ColorTableEditor editor, Composite parent) {
        this.editor = editor;
        this.parent = parent;
    }

    public void widgetSelected(SelectionEvent e) {
        Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
        // setPresets must have been called before this runs, because presets starts unset.
        for (PresetMenuEntry colorPreset : (List<PresetMenuEntry>) editor.presets) {
            MenuItem presetItem = new MenuItem(menu, SWT.CHECK);
            presetItem.setText(colorPreset.getTabTitle());
            presetItem.addSelectionListener(new PresetSelectionListener(this, colorPreset));
        }
        menu.setVisible(true);
    }
}
