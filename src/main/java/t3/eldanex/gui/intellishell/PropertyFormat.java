package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Enable Query Assist" check item: turns Query Assist on or off as the item is checked. */
class PropertyFormat extends SelectionAdapter {

    final IntelliShellPane owner;

    PropertyFormat(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setQueryAssist(owner.queryAssistItem.getSelection());
    }
}
