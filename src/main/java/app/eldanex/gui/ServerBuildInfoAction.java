package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Server Build Info entry: opens the build info of the selected node's server.
 */
class ServerBuildInfoAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    ServerBuildInfoAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerBuildInfoFor(null);
    }
}
