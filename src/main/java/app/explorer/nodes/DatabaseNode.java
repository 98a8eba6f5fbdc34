/*
 * Tree node for either a stored resource or a filter. Its asynchronous load fills in a missing
 * folder id on the loaded Bookmark, and it picks an icon provider from the resource's specific
 * type. Visitors treat it as an icon node.
 */
package app.explorer.nodes;

import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import t3.eldanex.gui.intellishell.ConnectionEntry;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentCollection;
import t3.eldanex.gui.recent.ResourceRegistry;
import app.ui.providers.StoredItem;
import t3.utils.IconProvider;

public class DatabaseNode extends ResourceNode implements Visitable {

	public DatabaseNode(StoredItem f, TreeNode2 p) {
		super(f, null, p);
	}

	public DatabaseNode(String filter, TreeNode2 p) {
		super(null, filter, p);
	}

	public CompletableFuture loadContents() {
		return loadContentAsync();
	}

	@Override
	public CompletableFuture loadContentAsync() {
		// The loaded value is cast to Bookmark, and a null result becomes an empty document, so
		// callers never get null. A bookmark with no folder id goes under the registry root, or
		// else under the shared folder of the top node, which is cast to ConnectionNode.
		return super.loadContentAsync().thenApply(s -> {
			Bookmark bookmark = (Bookmark)s;
			if(bookmark != null && bookmark.getFolderId() == null) {
				if(isRoot()) {
					bookmark.setFolderId(ResourceRegistry.getRootId());
				} else {
					bookmark.setFolderId(ResourceRegistry.getNodeFor(((ConnectionNode)getRootNode()).getSharedFolder()).getUuid());
				}
			}

			return bookmark == null ? Document.parse("{}") : bookmark;
		});
	}

	public IconProvider getIconProvider() {
		if(getResource() == null) {
			return Bookmark.iconProvider();
		}

		if(ConnectionEntry.typeKey().equals(getResource().getMetadata().getSpecificType())) {
			return ConnectionEntry.iconProvider();
		}

		if(RecentCollection.typeKey().equals(getResource().getMetadata().getSpecificType())) {
			return RecentCollection.iconProvider();
		}

		return Bookmark.iconProvider();
	}

	@Override
	public void accept(NodeVisitor v) {
		v.visitIconNode(this);
	}
}
