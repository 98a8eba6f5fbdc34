/*
 * Handles a choice in the CSV format combo by loading one of the commons-csv predefined formats
 * into the export's CSV options. The chosen name is always stored. For "Custom" nothing else
 * changes, so the user's own values stay. Otherwise the delimiter, quote and line-ending controls
 * and the CSV settings are synced to the format, then the owner is refreshed and its change
 * callback run.
 */
package t3.utils.export.switchmaps;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.Platform;
import t3.utils.export.formatoptions.DelimiterOption;
import t3.utils.export.formatoptions.RecordSeparatorOption;

class CsvFormatListener extends SelectionAdapter {

    final Combo formatCombo;
    final Text delimiterText;
    final Combo delimiterCombo;
    final Composite delimiterPanel;
    final Text quoteText;
    final Combo lineEndingCombo;
    final StageNode owner;

    CsvFormatListener(final StageNode owner, final Combo formatCombo, final Text delimiterText, final Combo delimiterCombo, final Composite delimiterPanel, final Text quoteText, final Combo lineEndingCombo) {
        this.owner = owner;
        this.formatCombo = formatCombo;
        this.delimiterText = delimiterText;
        this.delimiterCombo = delimiterCombo;
        this.delimiterPanel = delimiterPanel;
        this.quoteText = quoteText;
        this.lineEndingCombo = lineEndingCombo;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        final String text = formatCombo.getText();
        owner.exportSettings.getCsvOptions().formatName = text;

        if (text.equals("Custom")) {
            return;
        }

        // CSVFormat.valueOf looks the name up among the library's predefined formats, so every
        // combo entry other than "Custom" must match one of those names exactly, or it throws
        // IllegalArgumentException.
        final CSVFormat format = CSVFormat.valueOf(formatCombo.getText());

        // Cleared first so the text box stays empty when the delimiter matches a listed option.
        delimiterText.setText("");

        final DelimiterOption option = Arrays.stream(DelimiterOption.values()).filter(candidate -> candidate.getDelimiter() == format.getDelimiter()).findAny().orElse(null);

        // No DelimiterOption uses this character, so "Other" is selected and the panel is shown
        // holding the raw character.
        if (option == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            delimiterPanel.setVisible(true);
            delimiterText.setText(Character.toString(format.getDelimiter()));
        } else {
            delimiterPanel.setVisible(false);
            delimiterCombo.select(delimiterCombo.indexOf(option.getDescription()));
        }

        // Some predefined formats have no quote character, so null shows as an empty box.
        String quote = format.getQuoteCharacter() == null ? "" : String.valueOf(format.getQuoteCharacter());

        quoteText.setText(quote);

        RecordSeparatorOption lineEnding;

        // This only picks what the combo shows: DEFAULT follows the running platform, MYSQL shows
        // Unix and every other format shows Windows.
        if (format == CSVFormat.DEFAULT) {
            lineEnding = Platform.isWindows() ? RecordSeparatorOption.WINDOWS_LF : RecordSeparatorOption.UNIX_LF;
        } else if (format == CSVFormat.MYSQL) {
            lineEnding = RecordSeparatorOption.UNIX_LF;
        } else {
            lineEnding = RecordSeparatorOption.WINDOWS_LF;
        }

        lineEndingCombo.select(lineEndingCombo.indexOf(lineEnding.getDescription()));

        owner.exportSettings.getCsvOptions().delimiter = format.getDelimiter();
        // Set from the format's own record separator, not from the combo choice above, so it is
        // true only when that separator is exactly "\n".
        owner.exportSettings.getCsvOptions().unixLineEndings = format.getRecordSeparator().equals("\n");
        owner.exportSettings.getCsvOptions().quoteCharacter = format.getQuoteCharacter();

        owner.refresh();
        owner.onChange.run();
    }
}
