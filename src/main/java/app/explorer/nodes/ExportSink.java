package app.explorer.nodes;

/**
 * Fills the My Resources context menu: each kind of node gets the items the menu owner builds for
 * it, added to the menu the owner is currently showing.
 */
class ExportSink implements NodeVisitor {

    final NavigatorContextMenu owner;

    ExportSink(NavigatorContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void visitSpace(ConnectionNode node) {
        owner.addSharedFolderItems(node, owner.contextMenu);
    }

    @Override
    public void visitGroup(MongoNode node) {
        owner.addSharedItems(node, owner.contextMenu);
    }

    @Override
    public void visitTasks(SqlNode node) {
        owner.addSharedItems(node, owner.contextMenu);
    }

    @Override
    public void visitTaskFolder(TaskFolderNode node) {
        owner.addTaskFolderItems(node, owner.contextMenu);
    }

    @Override
    public void visitConnection(QueriesFolder node) {
        owner.addQueryFolderItems(node, owner.contextMenu);
    }

    @Override
    public void visitDatabase(ConnectionItem node) {
        owner.addConnectionItems(node, owner.contextMenu);
    }

    @Override
    public void visitCollection(ConnectionFolderItem node) {
        owner.addConnectionFolderItems(node, owner.contextMenu);
    }

    @Override
    public void visitTask(ItemTreeNode node) {
        owner.addTaskItems(node, owner.contextMenu);
    }

    /** A query folder gets the folder items, a saved query the query items. */
    @Override
    public void visitIconNode(DatabaseNode node) {
        if (node.isContainer()) {
            owner.addFolderItems(node, owner.contextMenu);
        } else {
            owner.addBookmarkItems(node, owner.contextMenu);
        }
    }

    @Override
    public void visitInvitation(SharedFolderInvitationNode node) {
        owner.addInviteItems(owner.contextMenu, node);
    }

    @Override
    public void visitResourceNode(ResourceNode node) {
        owner.addInviteActions(owner.contextMenu, node);
    }

    @Override
    public void visitLinked(SharedInvitesFolder node) {
        owner.addAllInvitesItems(owner.contextMenu);
    }

    @Override
    public void visitSharedWith(QuickShareFolder node) {
        owner.addDeclineAllItem(owner.contextMenu);
    }
}
