/*
 * Selection handler for Add sibling; it goes through the composite's package-visible masking
 * callback and invokes AddSiblingAction by its actionId.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;

class ThirdActionSelectionListener extends SelectionAdapter {
    final DataMaskingComposite tab;

    ThirdActionSelectionListener(DataMaskingComposite tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        tab.masking.invoke(AddSiblingAction.actionId);
    }
}
