/*
 * Selection handler that invokes AddChildFieldCommand by its uuid; unlike the first and third
 * action listeners, it holds the ActionCallback itself rather than the composite.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldCommand;

class SecondActionSelectionListener extends SelectionAdapter {
    final ActionCallback owner;

    SecondActionSelectionListener(ActionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.invoke(AddChildFieldCommand.uuid);
    }
}
