/*
 * Folder listing Quick Share invitations from SharingManager, newest first. The list is capped by
 * a limit that starts at 10 and that MoreInvitesNode raises through the ProgressCounter methods.
 * When more invitations exist than are shown, the single placeholder node is appended so the user
 * can load more. refresh always rebuilds the children and passes resetIfRequested whether the
 * invitation count changed since the last rebuild.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Collections;

import t3.common.license.state.LicenseState;
import app.ui.providers.SharingManager;
import t3.utils.gui.icons.IconKey;

public class QuickShareFolder extends TreeNode implements ProgressCounter, Visitable {

    /**
     * One placeholder instance is reused across rebuilds. Its equality rests on this folder being
     * its parent.
     */
    private final MoreInvitesNode placeholder = new MoreInvitesNode(this);
    private int limit;
    private int nbrInvitations;
    private static final String TITLE = "Quick Share requests";

    public QuickShareFolder() {
        super(TITLE);
        limit = 10;
    }

    @Override
    public int getValue() {
        return limit;
    }

    @Override
    public void setValue(int value) {
        limit = value;
    }

    @Override
    public void refresh() {
        boolean cache = nbrInvitations != SharingManager.INSTANCE.getNbrQuickShareInvitations();
        setDirty(cache);
    }

    @Override
    public void setDirty(boolean dirty) {
        resetIfRequested(dirty);
        int nbr = this.limit;
        children.clear();
        // newest invitations first
        var list = new ArrayList<>(SharingManager.INSTANCE.getQuickShareInvitations());
        Collections.reverse(list);
        nbrInvitations = list.size();
        // Counts of 100 or more are shown as "99+". For example, 150 invitations give "Quick Share
        // requests (99+)".
        setName(String.format("Quick Share requests (%s)", nbrInvitations < 100 ? nbrInvitations : "99+" ));
        for (var n : list) {
            children.add(n.newNode(this));
            // nbr counts down from the limit. With a limit of 10 and 25 invitations, 10 nodes are
            // added and then the placeholder, since 10 < 25. A limit of 0 or less never reaches 0
            // here, so every invitation is added.
            if (--nbr == 0) {
                break;
            }
        }
        if (children.size() < nbrInvitations) {
            children.add(placeholder);
        }
    }

    @Override
    public IconKey getIcon() {
        return IconKey.QuickShareInviteFolder;
    }

    @Override
    public boolean isLeaf() {
        // The folder is drawn as a leaf whenever the license state is not enabled.
        return !LicenseState.isEnabled();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitSharedWith(this);
    }

}
