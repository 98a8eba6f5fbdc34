/*
 * Turns activation of an explorer tree node into an action on the owning ResourceTreeView. Each
 * node type sends itself to one visit method, and the dispatch goes by parameter type, not by the
 * method's name. Container nodes toggle their expansion. Leaf nodes open a connection, show tasks,
 * open a query picker, load more invitations, or show sharing details. Every leaf action except
 * opening a connection first passes a license check for its feature and returns silently if the
 * check fails. Results from futures are handed to WidgetUtils.runAsync before any widget is
 * touched.
 */
package app.explorer.nodes;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.support.QueryPickerDialog;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.RequestType;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.WidgetUtils;
import app.utils.query.bookmark.core.QueryResourceSource;
import t3.utils.querymanager.QueryEntryPoint;

 class ActionDispatcher implements NodeVisitor {

    final ResourceTreeView target;

    ActionDispatcher(ResourceTreeView target) {
        this.target = target;
    }

    @Override
    public void visitResource(LocalResourcesFolder node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitSpace(ConnectionNode node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitGroup(MongoNode node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitTasks(SqlNode node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitTaskFolder(TaskFolderNode node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitConnection(QueriesFolder node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitDatabase(ConnectionItem node) {
        if (node.isContainer()) {
            target.toggleExpanded(node);
        } else {
            // ConnectionItem's future replaces a null connection with a new Connection3, but the
            // null check below still returns early if c is null.
            var future = node.getConnectFuture();
            future.thenAccept((c) -> {
                if (c == null) return;

                UsageTracker.INSTANCE.logOpenedConnectionFromMyConnectionResources();
                // thenAccept may run on whichever thread completed the future, so the connect call
                // is scheduled through WidgetUtils.runAsync.
                WidgetUtils.runAsync(() -> target.getMongoApp().connect((ConnectionInfo) c, AppWindow.getInstance().getProgressTask(), null, RequestType.MY_RESOURCES));
            });
        }
    }

    @Override
    public void visitCollection(ConnectionFolderItem node) {
        if (node.isContainer()) {
            target.toggleExpanded(node);
        }
    }

    @Override
    public void visitTask(ItemTreeNode node) {
        if (node.isContainer()) {
            target.toggleExpanded(node);
        } else {
            // If the check fails, nothing is shown. Items without tasks are ignored even when the
            // license passes.
            if (!LicenseChecker.check(target.getShell(), LicenseFeature.TASKS)) return;

            if (node.getItem().hasTasks()) {
                node.getItem().show(AppWindow.getInstance().getDocumentTabs());
            }
        }
    }

    @Override
    public void visitIconNode(DatabaseNode node) {
        if (node.isContainer()) {
            target.toggleExpanded(node);
        } else {
            if (!LicenseChecker.check(AppWindow.getShell(), LicenseFeature.SAVED_QUERIES_AND_HISTORY)) return;

            var future = node.loadContents();
            // The query picker is opened on the tree's display thread. A null result from
            // loadContents opens no dialog and logs nothing.
            future.thenAccept(q -> WidgetUtils.runAsync(target.resourceTree, () -> {
                if (q == null) return;
                var command  = new QueryPickerDialog(AppWindow.getShell(), q)
                        .open();

                // The dialog's return value is read as an ordinal of QueryResourceSource to record
                // which source was applied from the My Queries entry point.
                UsageTracker.INSTANCE
                        .logBookmarkApplied(QueryResourceSource.fromOrdinal(command), QueryEntryPoint.MY_QUERIES_DOUBLE_CLICK);
            }));
        }
    }

    @Override
    public void visitBookmark(MoreInvitesNode node) {
        if (!LicenseChecker.check(target.getShell(), LicenseFeature.TEAM_SHARING)) return;

        // loadMore raises the parent folder's limit by 10. The viewer refresh then rereads the
        // children so the extra invitations appear.
        node.loadMore();
        target.treeViewer.refresh();
    }

    @Override
    public void visitSharedWith(QuickShareFolder node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitLinked(SharedInvitesFolder node) {
        target.toggleExpanded(node);
    }

    @Override
    public void visitInvitation(SharedFolderInvitationNode node) {
        if (!LicenseChecker.check(target.getShell(), LicenseFeature.TEAM_SHARING)) return;

        node.showInvitationDetails();
    }

    @Override
    public void visitResourceNode(ResourceNode node) {
        if (!LicenseChecker.check(target.getShell(), LicenseFeature.TEAM_SHARING)) return;

        node.showQuickShareDetails();
    }

}
