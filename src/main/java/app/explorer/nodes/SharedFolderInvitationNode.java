/*
 * Tree node for one pending invitation to a shared folder. It reports itself as a container but
 * never has children. Its accept, decline and details actions pass the invitation to
 * SharingManager, and its name is the invited folder's name.
 */
package app.explorer.nodes;

import java.util.Collection;
import java.util.Collections;

import app.sharing.FolderInvitation;
import app.ui.providers.SharingManager;
import t3.utils.gui.icons.IconKey;

/**
 * Tree node for an invitation to a shared folder.
 */
public class SharedFolderInvitationNode extends TreeNode2 implements Visitable {
    /**
     * Set once; the name and all actions read from it.
     */
    private final FolderInvitation invitation;

    public SharedFolderInvitationNode(TreeNode2 parent, FolderInvitation invitation) {
        super(parent);
        this.invitation = invitation;
    }

    @Override
    public void refresh() {
        // nothing to refresh
    }

    public void acceptInvitation() {
        SharingManager.INSTANCE.acceptSharedFolderInvitation(invitation);
    }

    public void declineInvitation() {
        SharingManager.INSTANCE.declineSharedFolderInvitation(invitation);
    }

    public void showInvitationDetails() {
        SharingManager.INSTANCE.showInvitationDetails(invitation);
    }

    @Override
    public boolean isContainer() {
        // Counts as a container even though getChildren is always empty and hasChildren false.
        return true;
    }

    @Override
    public String getName() {
        return invitation.getFolderName();
    }

    @Override
    public IconKey getIcon() {
        return IconKey.TeamSharingFolder;
    }

    @Override
    public Collection getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitInvitation(this);
    }

}
