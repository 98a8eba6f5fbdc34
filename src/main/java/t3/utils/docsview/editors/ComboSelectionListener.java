package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles when a selection is made
 */
class ComboSelectionListener extends SelectionAdapter {
    final StageNode owner;

    ComboSelectionListener(StageNode valueCellEditor) {
        this.owner = valueCellEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Each item stores its value as a Byte under "index:" plus its position; picking item 2
        // reads "index:2". A missing entry throws on unboxing.
        byte idx = (Byte) owner.combo.getData("index:" + owner.combo.getSelectionIndex());
        owner.applyValue(idx);

        // remember the text so it can be restored if focus is lost without a selection
        owner.savedText = owner.combo.getText();
        // set the flag that signals the selection has been made.
        // this flag is used in Focus Adapters
        owner.selectionMade = true;

    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // user hit Enter in the combo: commit the selection and move to the next control
        owner.commitSelection();
        // Enter commits through commitSelection, not applyValue; the flag stops focusLost from
        // restoring the old text.
        owner.selectionMade = true;
        owner.combo.traverse(SWT.TRAVERSE_TAB_NEXT);
    }
}
