package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the tab with "connectionTree" as the source. */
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
        // The tab is shown on the document tabs' shell, with "connectionTree" given as the source.
        owner.showTab(owner.appWindow.getDocumentTabs().getShell(), "connectionTree");
    }
}
