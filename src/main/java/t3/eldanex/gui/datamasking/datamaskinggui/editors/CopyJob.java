package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On either radio button of the boolean substitution panel: the value to substitute becomes the
 * one the selected radio stands for.
 */
class CopyJob extends SelectionAdapter {

    final BooleanSubstitutionPanel panel;

    CopyJob(BooleanSubstitutionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.booleanValue = panel.trueButton.getSelection();
    }
}
