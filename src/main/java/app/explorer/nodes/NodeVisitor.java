/*
 * Callbacks keyed by node type: a node's accept method calls the method for its own type, so a
 * visitor overrides only the types it handles and the rest do nothing.
 */
package app.explorer.nodes;

import t3.repositories.LocalGitRepository;

/**
 * Visitor over the tree node types; every method does nothing by default.
 */
public interface NodeVisitor {
    default void visitResource(LocalResourcesFolder sharedFolderNode) {}

    default void visitSpace(ConnectionNode sharedFolderNode) {}


    default void visitGroup(MongoNode groupNode) {}

    default void visitTasks(SqlNode sharedFolderNode) {}
    /**
     * Reached from TaskFolderNode.accept.
     */
    default void visitTaskFolder(TaskFolderNode sharedFolderNode) {}

    default void visitConnection(QueriesFolder connectionFolderNode) {}

    default void visitDatabase(ConnectionItem connectionItemNode) {}

    default void visitCollection(ConnectionFolderItem connectionFolderItemNode) {}

    default void visitTask(ItemTreeNode itemTreeNode) {}

    default void visitIconNode(DatabaseNode itemNode) {}

    /**
     * Reached from SharedFolderInvitationNode.accept.
     */
    default void visitInvitation(SharedFolderInvitationNode invitationNode) {}


    default void visitSharedWith(QuickShareFolder shareCategoryNode) {}

    default void visitLinked(SharedInvitesFolder sharedInvitesNode) {}

    /**
     * Reached from ResourceNode.accept.
     */
    default void visitResourceNode(ResourceNode treeNode) {}

    default void visitBookmark(MoreInvitesNode moreInvitesNode) {}


    default void visitFile(LocalGitRepository fileNode) {}

    default void visitResourceInfo(AccessManagerFolder resourceInfoFolderNode) {}
}
