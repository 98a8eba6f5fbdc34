package t3.utils.gui;

import java.util.Collections;
import java.util.LinkedHashSet;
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
import t3.utils.swt.LayoutBuilder;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.DatabaseLabelProvider;

/**
 * Picks a collection of one connection from a tree of its databases and collections (views and
 * other objects left out). Each selection change goes to the selection callback.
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
        Tree tree = new Tree(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new CollectionTreeViewer(tree);
        viewer.setContentProvider(new DatabaseContentProvider(viewer, DatabaseContentProvider.COLLECTIONS_ONLY));
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseLabelProvider()));
        viewer.setAutoExpandLevel(2);
        viewer.addSelectionChangedListener(e -> onSelection.accept(viewer.getStructuredSelection()));
        refresh();
    }

    public CollectionTreeViewer getViewer() {
        return viewer;
    }

    /** Builds the tree again from the connection, dropping the selection. */
    public void refresh() {
        viewer.setInput(connection == null ? Collections.emptyList()
                : Collections.singletonList(ConnectionNode.of(connection)));
    }

    /**
     * The viewer of the picker, which also tells the collections the tree has loaded.
     */
    public static class CollectionTreeViewer extends TreeOwner {

        CollectionTreeViewer(Tree tree) {
            super(tree);
        }

        /** The loaded collections, each as "database.collection". */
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
