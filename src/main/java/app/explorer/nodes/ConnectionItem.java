/*
 * Tree node for one stored connection, or a container of them, that dispatches to visitDatabase.
 * Its connect future replaces a null loaded value with a new Connection3, and its shortcut text
 * comes from the key binding for its key.
 */
package app.explorer.nodes;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.ui.providers.StoredItem;
import app.utils.connman.Connection;
import app.utils.connman.Connection3;

public class ConnectionItem extends QueryNode implements Visitable {

    public ConnectionItem(StoredItem item, TreeNode2 parent) {
        super(item, parent);
    }

    public ConnectionItem(String name, TreeNode2 parent) {
        super(name, parent);
    }

    /** Resolves to a new connection when the loaded one is null. */
    @Override
    public CompletableFuture getConnectFuture() {
        return super.getConnectFuture().thenApply(c -> Objects.requireNonNullElseGet(c, Connection3::new));
    }

    @Override
    public String getShortcutText() {
        var id = Connection.shortcutFor(getKey());
        if (id != null) {
            // Only the first bound key combination is shown. When no shortcut is bound to this
            // key, an empty string is returned.
            var combination = id.formatFirstKeyCombination();
            return combination;
        }
        return "";
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitDatabase(this);
    }
}
