package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.connman.servers.ReplicaQuery;

/**
 * Server Status entry of one replica set member.
 */
class ServerStatusAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final ReplicaQuery replica;

    ServerStatusAction(DatabaseMenuOwner owner, ReplicaQuery replica) {
        this.owner = owner;
        this.replica = replica;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerStatusFor(replica);
    }
}
