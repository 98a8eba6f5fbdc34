/*
 * Copies a scheme into the table. The entry's supplier is called on every selection, so the scheme
 * is fetched fresh each time, and applyColors writes it into every row.
 */
package t3.utils.gui.colorpresets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PresetSelectionListener extends SelectionAdapter {
    final PresetMenuEntry preset;
    final CopyColorsListener copier;

    PresetSelectionListener(CopyColorsListener copier, PresetMenuEntry preset) {
        this.copier = copier;
        this.preset = preset;
    }

    public void widgetSelected(SelectionEvent e) {
        // The supplier must return a ColorScheme, otherwise this cast throws.
        ColorScheme presetColorScheme = (ColorScheme) preset.getSupplier().get();
        copier.editor.applyColors(presetColorScheme);
    }
}
