package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ReplicaQuery;

/**
 * Server Build Info entry of one replica set member: opens the build info of that
 * member.
 */
class ConnectionSelectAdapter extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final ReplicaQuery replica;

    ConnectionSelectAdapter(DatabaseMenuOwner owner, ReplicaQuery replica) {
        this.owner = owner;
        this.replica = replica;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerBuildInfoFor(replica);
    }
}
