package app.explorer.nodes;

import java.util.Objects;

import app.sharing.ItemType;
import app.sharing.ShareRole;
import app.sharing.SharedFolder;
import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.utils.gui.icons.IconKey;

/**
 * A team-shared folder at the top of My Resources: it shows the folder's connections, queries
 * and tasks like the local folder does, read from the folder's resources.
 */
public class ConnectionNode extends ConnectionFolder implements Visitable {

    private final SharedFolder sharedFolder;

    /**
     * A null filter type shows every kind of child; the children are built right away.
     */
    public ConnectionNode(SharedFolder sharedFolder, ItemType filterType) {
        super(sharedFolder.getName(), filterType);
        this.sharedFolder = sharedFolder;
        refresh();
    }

    public SharedFolder getSharedFolder() {
        return sharedFolder;
    }

    /** The folder's current name; a rename elsewhere shows at once. */
    @Override
    public String getName() {
        return sharedFolder.getName();
    }

    /** Only administrators manage access, invite members and rename or delete the folder. */
    public boolean isAdministrator() {
        return sharedFolder.getPermission() == ShareRole.ADMIN;
    }

    /** True when the signed-in user created the folder. */
    public boolean isOwner() {
        AccountDetails account = AuthManager.INSTANCE.getAccountDetails();
        return account != null && sharedFolder.getCreator() != null
                && Objects.equals(account.getEmail(), sharedFolder.getCreator().getEmail());
    }

    @Override
    public boolean isEditable() {
        return sharedFolder.isEditable();
    }

    @Override
    public IconKey getIcon() {
        return IconKey.TeamSharingFolder;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectionNode other && Objects.equals(sharedFolder, other.sharedFolder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sharedFolder);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitSpace(this);
    }
}
