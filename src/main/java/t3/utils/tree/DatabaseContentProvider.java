package t3.utils.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.swt.WidgetUtils;
import t3.utils.tree.folders.DatabaseWrapperNode;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.tree.nodes.ContainerNode;

/**
 * Content of a connection tree: the input is the list of connection nodes. A database's folders
 * are filled from the server the first time the database is opened, off the UI thread; the
 * database is redrawn once they are. Nodes the user has excluded are left out.
 */
public class DatabaseContentProvider implements ITreeContentProvider {

    /** Style bit: show only the collections and views of a database, as pickers do. */
    public static final int COLLECTIONS_ONLY = 4;

    private final TreeViewer viewer;
    private final int style;

    public DatabaseContentProvider(TreeViewer viewer, int style) {
        this.viewer = viewer;
        this.style = style;
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof Collection<?> c ? c.toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (parent instanceof ConnectionNode c) {
            return visible(c.getDatabases());
        }
        if (parent instanceof DatabaseNode d) {
            if (!d.isChildrenLoaded()) {
                load(d);
            }
            List<ConnectionNode2> folders = new ArrayList<>();
            for (ConnectionNode2 f : d.getChildren()) {
                boolean wanted = (style & COLLECTIONS_ONLY) == 0
                        || f instanceof DatabaseWrapperNode || f instanceof ViewsFolder;
                if (wanted && (!(f instanceof ContainerNode folder) || !folder.isLoaded() || folder.getChildCount() > 0)) {
                    folders.add(f);
                }
            }
            return visible(folders);
        }
        if (parent instanceof IndexesFolder i) {
            return visible(i.getIndexes());
        }
        if (parent instanceof CollectionInfo c && (style & COLLECTIONS_ONLY) != 0) {
            return new Object[0];
        }
        return parent instanceof ConnectionNode2 n ? visible(n.getChildren()) : new Object[0];
    }

    private void load(DatabaseNode database) {
        CompletableFuture.runAsync(() -> database.loadChildren(f -> { }))
                .thenRun(() -> WidgetUtils.runAsync(viewer.getControl(), () -> viewer.refresh(database, true)));
    }

    private static Object[] visible(List<? extends ConnectionNode2> nodes) {
        return nodes.stream().filter(ConnectionNode2::isIncluded).toArray();
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof ConnectionNode2 n ? n.getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof ConnectionNode || element instanceof DatabaseNode) {
            return true;
        }
        if (element instanceof CollectionInfo) {
            return (style & COLLECTIONS_ONLY) == 0;
        }
        if (element instanceof IndexesFolder i) {
            return !i.isLoaded() || !i.getChildren().isEmpty();
        }
        return element instanceof ConnectionNode2 n && !n.getChildren().isEmpty();
    }
}
