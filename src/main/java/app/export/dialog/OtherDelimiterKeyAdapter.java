/*
 * On each key release in the "Other" delimiter field, applies the field's first character as the
 * delimiter of the dialog's shared CSV format and copies it into the dialog's delimiter field.
 */
package app.export.dialog;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class OtherDelimiterKeyAdapter extends KeyAdapter {

    final Text delimiterText;
    final ExportDialog dialog;

    OtherDelimiterKeyAdapter(ExportDialog parent, Text delimiterText) {
        this.dialog = parent;
        this.delimiterText = delimiterText;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Empty text leaves the format unchanged; only the first character counts, so "|;" yields
        // '|'.
        if (!delimiterText.getText().isEmpty()) {
            char delimiter = delimiterText.getText().charAt(0);
            try {
                // If the library rejects the character, the key event is cancelled and neither the
                // format nor the dialog field changes.
                dialog.csvFormat = dialog.csvFormat.withDelimiter(delimiter);
            } catch (Exception ex) {
                e.doit = false;
                return;
            }
            dialog.delimiter = dialog.csvFormat.getDelimiter();
        }
    }
}
