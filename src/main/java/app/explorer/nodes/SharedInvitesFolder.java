/*
 * Lists pending shared-folder invitations from the sharing manager, in reverse of the manager's
 * order, up to a page size, followed by a node for the rest. setDirty does the rebuild, whether it
 * is called from refresh or directly. The page size is exposed as the ProgressCounter value, and
 * the folder shows as disabled while the connection panel is inactive.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sharing.FolderInvitation;
import app.ui.providers.SharingManager;
import t3.common.client.connection.ConnectionPanel;
import t3.utils.gui.icons.IconKey;

public class SharedInvitesFolder extends TreeNode implements ProgressCounter, Visitable {
    private final MoreInvitesNode moreNode;
    /**
     * Read at each rebuild, so a new value takes effect on the next refresh.
     */
    private int pageSize = 10;
    private int inviteCount;
    private static final String SHARED_INVITES_NAME = "Shared folder invites";

    public SharedInvitesFolder() {
        super(SHARED_INVITES_NAME);
        moreNode = new MoreInvitesNode(this);
    }

    @Override
    public int getValue() {
        return pageSize;
    }

    @Override
    public void setValue(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void refresh() {
        // A rebuild is always done; the flag is true only when the invite count has changed since
        // the last rebuild.
        setDirty(inviteCount != SharingManager.INSTANCE.getNbrTeamSharingFolderInvitations());
    }

    @Override
    public void setDirty(boolean p_resetIfRequested) {
        resetIfRequested(p_resetIfRequested);
        children.clear();
        int numberOfInvites = pageSize;
        List<FolderInvitation> invitations = new ArrayList<>(SharingManager.INSTANCE.getTeamSharingFolderInvitations());
        Collections.reverse(invitations);
        inviteCount = invitations.size();
        // Counts of 100 or more show as "99+"; for example, 150 invites give "Shared folder
        // invites (99+)".
        setName(String.format("Shared folder invites (%s)", inviteCount < 100 ? inviteCount : "99+"));
        for (FolderInvitation invitation : invitations) {
            children.add(new SharedFolderInvitationNode(this, invitation));
            // With 25 invites and a page size of 10, the loop stops after ten nodes, and the check
            // below adds the more node.
            if (--numberOfInvites == 0) {
                break;
            }
        }
        if (children.size() < inviteCount) {
            children.add(moreNode);
        }
    }

    @Override
    public IconKey getIcon() {
        return IconKey.TeamShareInviteFolder;
    }

    @Override
    public boolean isDisabled() {
        return !ConnectionPanel.isActive();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public void accept(NodeVisitor p_visitor) {
        p_visitor.visitLinked(this);
    }

}
