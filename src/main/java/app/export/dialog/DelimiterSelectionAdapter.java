/*
 * Handles a change in the export dialog's delimiter combo. It first creates the dialog's shared
 * CSV format if none exists yet. It then either shows the free-text "Other" field or applies the
 * chosen listed delimiter to that format and to the dialog's delimiter field. Unless the library
 * rejects the delimiter, the preset combo is then switched to "Custom", because the format no
 * longer matches a named preset.
 */
package app.export.dialog;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.DelimiterOption;

class DelimiterSelectionAdapter extends SelectionAdapter {
    final Combo presetCombo;
    final Combo delimiterCombo;
    final Composite otherComposite;
    final Text delimiterText;
    final ExportDialog dialog;

    DelimiterSelectionAdapter(ExportDialog parent, Combo presetCombo, Combo delimiterCombo, Composite otherComposite, Text delimiterText) {
        this.dialog = parent;
        this.presetCombo = presetCombo;
        this.delimiterCombo = delimiterCombo;
        this.otherComposite = otherComposite;
        this.delimiterText = delimiterText;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The shared format starts null. With "Custom" selected only the dialog's delimiter is
        // carried over; otherwise the dialog's quote character and record separator are kept as
        // well.
        if (dialog.csvFormat == null) {
            if (presetCombo.getItem(presetCombo.getSelectionIndex()).equals("Custom"))
                dialog.csvFormat = CSVFormat.newFormat(dialog.delimiter);
            else
                dialog.csvFormat = CSVFormat.newFormat(dialog.delimiter)
                        .withQuote(dialog.quoteChar)
                        .withRecordSeparator(dialog.separator);
        }

        if (delimiterCombo.getText().equals("Other")) {
            otherComposite.setVisible(true);
            delimiterText.setFocus();
            // Relayout is needed so the parent gives space to the composite that has just become
            // visible; the typed delimiter is applied later by the key listener on delimiterText.
            otherComposite.requestLayout();
        } else {
            otherComposite.setVisible(false);
            String text = delimiterCombo.getText();
            // Maps the combo text back to its DelimiterOption by description; text that matches
            // none falls back to COMMA.
            char delimiter = Arrays.stream(DelimiterOption.values())
                    .filter(option -> option.getDescription().equals(text))
                    .findAny()
                    .orElse(DelimiterOption.COMMA)
                    .getDelimiter();
            // If the library rejects the delimiter, the handler returns here, leaving csvFormat,
            // dialog.delimiter and the preset selection unchanged.
            try {
                dialog.csvFormat = dialog.csvFormat.withDelimiter(delimiter);
            } catch (Exception ex) {
                return;
            }
            // The dialog field is read back from the format, so the two always agree after a
            // successful change.
            dialog.delimiter = dialog.csvFormat.getDelimiter();
        }

        presetCombo.select(presetCombo.indexOf("Custom"));
    }
}
