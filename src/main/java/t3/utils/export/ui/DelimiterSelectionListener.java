/*
 * Applies the delimiter picked in the wizard's combo to the export options, enabling the custom
 * delimiter field only for "Other", then clears the cached preview and refreshes the wizard.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.DelimiterOption;

class DelimiterSelectionListener extends SelectionAdapter {

    final ExportWizard wizard;

    DelimiterSelectionListener(ExportWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        String selected = wizard.delimiterCombo.getText();
        // The selection is matched by its exact visible label, so a label that matches no case
        // leaves options.delimiter as it was while the custom field is still disabled.
        if (!selected.equals("Other")) {

            switch (selected) {
                case "Comma (,)":
                    wizard.options.delimiter = DelimiterOption.COMMA.getDelimiter();
                    break;
                case "Semicolon (;)":
                    wizard.options.delimiter = DelimiterOption.SEMICOLON.getDelimiter();
                    break;
                case "Tab (\\t)":
                    wizard.options.delimiter = DelimiterOption.TAB.getDelimiter();
                    break;
                case "Space ( )":
                    wizard.options.delimiter = DelimiterOption.SPACE.getDelimiter();
                    break;
                case "Dot (.)":
                    wizard.options.delimiter = DelimiterOption.DOT.getDelimiter();
                    break;
                case "Ampersand (&)":
                    wizard.options.delimiter = DelimiterOption.AMPERSAND.getDelimiter();
                    break;
                case "Dash (-)":
                    wizard.options.delimiter = DelimiterOption.DASH.getDelimiter();
                    break;
                case "Slash (/))":
                    wizard.options.delimiter = DelimiterOption.SLASH.getDelimiter();
                    break;
            }

            wizard.customDelimiter.setEnabled(false);
        } else {
            // For "Other" the field is enabled and focused; only its first character becomes the
            // delimiter, so typing "|x" sets '|', and an empty field keeps the previous delimiter.
            wizard.customDelimiter.setEnabled(true);
            wizard.customDelimiter.setFocus();

            if (!wizard.customDelimiter.getText().isEmpty()) {
                wizard.options.delimiter = wizard.customDelimiter.getText().charAt(0);
            }
        }

        // Cleared on every selection, even when the delimiter did not change, and before
        // updateButtons and refresh run.
        wizard.options.previewCache = null;
        wizard.updateButtons();
        wizard.refresh();
    }

}
