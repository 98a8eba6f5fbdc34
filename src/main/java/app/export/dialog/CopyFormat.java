package app.export.dialog;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Applies the first character typed in the quote field as the quote character; an edit switches
 * the preset to Custom. An empty field leaves the previous quote character.
 */
class CopyFormat extends KeyAdapter {
    final ExportDialog dialog;
    final Combo presetCombo;
    final Text quoteText;

    CopyFormat(ExportDialog dialog, Combo presetCombo, Text quoteText) {
        this.dialog = dialog;
        this.presetCombo = presetCombo;
        this.quoteText = quoteText;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (quoteText.getText().isEmpty()) {
            return;
        }
        char quote = quoteText.getText().charAt(0);
        // The format is built from the preset shown when no control was changed before.
        if (dialog.csvFormat == null) {
            dialog.csvFormat = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
        }
        try {
            dialog.csvFormat = dialog.csvFormat.withQuote(quote);
        } catch (Exception ex) {
            // a quote equal to the delimiter is refused by the format
            e.doit = false;
            return;
        }
        presetCombo.select(presetCombo.indexOf("Custom"));
        dialog.quoteChar = quote;
    }
}
