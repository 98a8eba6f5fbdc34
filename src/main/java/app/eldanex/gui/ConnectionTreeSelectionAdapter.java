package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens IntelliShell on the tree selection, with "connectionTree" as the source. */
class ConnectionTreeSelectionAdapter extends SelectionAdapter
{
    final DatabaseMenuOwner owner;

    ConnectionTreeSelectionAdapter(DatabaseMenuOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The shell opens in the active tab folder of the document tabs.
        owner.openIntelliShell(owner.appWindow.getDocumentTabs().getActiveHandle(), "connectionTree");
    }
}
