package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On either radio button of the boolean substitution panel: the value to substitute becomes the
 * one the true button's selection stands for.
 */
class FixedPercentageToggleListener2 extends SelectionAdapter {

    final BooleanSubstitutionPanel editor;

    FixedPercentageToggleListener2(BooleanSubstitutionPanel editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.booleanValue = editor.trueButton.getSelection();
    }
}
