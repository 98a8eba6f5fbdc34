package app.export.dialog;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.DelimiterOption;
import t3.utils.export.formatoptions.RecordSeparatorOption;
import t3.utils.gui.RecordSeparatorPicker;

class PresetSelectionAdapter extends SelectionAdapter {

    final Combo presetCombo;
    final Text delimiterText;
    final Combo delimiterCombo;
    final Composite otherComposite;
    final Text quoteText;
    final RecordSeparatorPicker recordSeparatorPicker;
    final ExportDialog dialog;

    PresetSelectionAdapter(ExportDialog parent, Combo presetCombo, Text delimiterText, Combo delimiterCombo, Composite otherComposite, Text quoteText, RecordSeparatorPicker recordSeparatorPicker) {
        this.dialog = parent;
        this.presetCombo = presetCombo;
        this.delimiterText = delimiterText;
        this.delimiterCombo = delimiterCombo;
        this.otherComposite = otherComposite;
        this.quoteText = quoteText;
        this.recordSeparatorPicker = recordSeparatorPicker;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CSVFormat csvFormat;
        if (presetCombo.getText().equals("Custom")) {
            if (dialog.csvFormat == null) {
                dialog.csvFormat = CSVFormat.newFormat(dialog.delimiter)
                        .withQuote(dialog.quoteChar)
                        .withRecordSeparator(dialog.separator);
            }
            csvFormat = dialog.csvFormat;
        } else {
            csvFormat = CSVFormat.valueOf(presetCombo.getText());
            delimiterText.setText("");
        }

        DelimiterOption delimiterOption = Arrays.stream(DelimiterOption.values())
                .filter(delimiterOption1 -> delimiterOption1.getDelimiter() == csvFormat.getDelimiter())
                .findAny()
                .orElse(null);
        if (delimiterOption == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherComposite.setVisible(true);
            delimiterText.setText(Character.toString(csvFormat.getDelimiter()));
        } else {
            otherComposite.setVisible(false);
            delimiterCombo.select(delimiterCombo.indexOf(delimiterOption.getDescription()));
        }

        String quote = csvFormat.getQuoteCharacter() == null ? "" : String.valueOf(csvFormat.getQuoteCharacter());
        quoteText.setText(quote);

        RecordSeparatorOption recordSeparator = csvFormat.getRecordSeparator().equals("\r\n") ? RecordSeparatorOption.WINDOWS_LF : RecordSeparatorOption.UNIX_LF;
        recordSeparatorPicker.setSelection(recordSeparator);

        dialog.delimiter = csvFormat.getDelimiter();
        dialog.quoteChar = csvFormat.getQuoteCharacter() == null ? '\u0000' : csvFormat.getQuoteCharacter();
        dialog.separator = csvFormat.getRecordSeparator();
    }
}
