package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Works with ComboSelectionListener, which sets savedText and selectionMade; this listener only
 * reads the flag and never clears it.
 */
class ValueFocusListener extends FocusAdapter {
    final StageNode editor;

    ValueFocusListener(StageNode changeValueCellEditor) {
        this.editor = changeValueCellEditor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // remember the current text so it can be restored later
        editor.savedText = editor.combo.getText();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // no selection was made from the combo, so put the saved text back
        if (!editor.selectionMade)
            editor.combo.setText(editor.savedText);
    }
}
