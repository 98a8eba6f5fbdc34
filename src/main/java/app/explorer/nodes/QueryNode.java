/*
 * Base for openable stored-resource nodes. The connect future is simply the asynchronous content
 * load, and the descriptive getters read the resource metadata or the client settings keyed by the
 * node key.
 */
package app.explorer.nodes;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.auth.AuthManager;
import app.ui.providers.StoredItem;
import app.utils.connman.ClientSettings;
import t3.utils.time.TimeFormatter;

public abstract class QueryNode extends ResourceNode {

    public QueryNode(StoredItem item, TreeNode2 parent) {
       super(item, null, parent);
    }

    public QueryNode(String name, TreeNode2 parent) {
        super(null, name, parent);
    }

    public CompletableFuture getConnectFuture() {
        return loadContentAsync();
    }

    public String getDescription() {
        return getResourceInfo().getSecurityInfo();
    }

    public String getLocation() {
        return getResourceInfo().getServerInfo();
    }

    public List getTags() {
        return getResourceInfo().getSharingList();
    }

    public Instant getTimestamp() {
        return ClientSettings.timestampOf(getKey());
    }

    public String getTimestampText() {
        return ClientSettings.formatTimestamp(getTimestamp());
    }

    public String getUserName() {
        var meta = getResourceInfo();
        var instant = meta != null ? meta.getModifiedAt() : null;
        // Formats the metadata's modification instant. With no metadata, a null instant is passed
        // to TimeFormatter.
        return TimeFormatter.format(instant);
    }

    public String getOwnerLabel() {
        var meta = getResourceInfo();
        var email = meta != null ? meta.getModifiedBy() : null;
        // The root gets no owner label. Otherwise the label is the modifier's email, shown as "Me"
        // when it matches the signed-in user's email, or empty when no email is recorded.
        return isRoot() ? ""
               : (email != null) ? email.equals(AuthManager.INSTANCE.getCurrentUserEmail()) ? "Me" : email
                                 : "";
    }

    public String getShortcutText() {
        return "";
    }
}
