package t3.utils.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.TreeOwner;
import app.utils.connman.Connection2;
import t3.utils.export.tree.CollectionTreeComposite;
import t3.utils.swt.LayoutBuilder;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.DatabaseLabelProvider;

/**
 * Picks a collection of one connection from a tree of its databases and collections (views and
 * other objects left out). Each selection change goes to the selection callback. The toolbar
 * above the tree (and its context menu) names a new database or collection, which is added to the
 * tree and selected; it is created when it is first written.
 */
public class RenameResultCallback extends Composite {

    private final CollectionTreeViewer viewer;
    private final Connection2 connection;

    /**
     * @param multiSelect whether several collections may be selected
     * @param connection the connection to show, or null for an empty tree
     */
    public RenameResultCallback(Composite parent, boolean multiSelect, Consumer<IStructuredSelection> onSelection,
            Connection2 connection) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(LayoutBuilder.create().setMargins(0, 0).build());
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Set<CollectionInfo> added = new HashSet<>();
        CollectionTreeComposite toolbar = new CollectionTreeComposite(this, null, added, new HashSet<>(), new ArrayList<>());
        toolbar.setLayout(LayoutBuilder.create().setMargins(0, 0).build());
        Tree tree = new Tree(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new CollectionTreeViewer(tree, added);
        viewer.setContentProvider(new DatabaseContentProvider(viewer, DatabaseContentProvider.COLLECTIONS_ONLY));
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseLabelProvider()));
        viewer.setAutoExpandLevel(2);
        viewer.addSelectionChangedListener(e -> onSelection.accept(viewer.getStructuredSelection()));
        toolbar.setTreeViewer(viewer);
        toolbar.createContextMenu();
        // a selected database is read first, so a collection named in it is not dropped by the read
        viewer.addSelectionChangedListener(e -> {
            toolbar.expandNode(toolbar.getSelectedNode());
            toolbar.updateToolBarState();
        });
        refresh();
    }

    public CollectionTreeViewer getViewer() {
        return viewer;
    }

    /**
     * Builds the tree again from the connection, dropping the selection. The toolbar's refresh
     * refills the input list in place.
     */
    public void refresh() {
        viewer.setInput(connection == null ? new ArrayList<>() : new ArrayList<>(List.of(ConnectionNode.of(connection))));
    }

    /**
     * The viewer of the picker, which also tells the collections the tree has loaded.
     */
    public static class CollectionTreeViewer extends TreeOwner {

        /** The collections named in the toolbar, which do not exist yet. */
        private final Set<CollectionInfo> added;

        CollectionTreeViewer(Tree tree, Set<CollectionInfo> added) {
            super(tree);
            this.added = added;
        }

        /** The loaded collections, each as "database.collection"; the ones named here are not. */
        public Set<String> getCollectionNames() {
            Set<String> names = new LinkedHashSet<>();
            Object input = getInput();
            if (input instanceof Iterable<?> roots) {
                for (Object root : roots) {
                    if (root instanceof ConnectionNode2 node) {
                        collect(node, names);
                    }
                }
            }
            added.forEach(collection -> names.remove(collection.getDatabaseName() + "." + collection.getName()));
            return names;
        }

        private static void collect(ConnectionNode2 node, Set<String> names) {
            if (node instanceof CollectionInfo collection) {
                names.add(collection.getDatabaseName() + "." + collection.getName());
            }
            for (ConnectionNode2 child : node.getChildren()) {
                collect(child, names);
            }
        }
    }
}
