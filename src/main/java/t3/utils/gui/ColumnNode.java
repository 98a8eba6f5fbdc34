package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.export.tabletree.TreeItemBase;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A tree whose nodes load their children lazily, possibly off the UI thread. While a node's
 * children load it shows a "Loading..." child; once they are there the node is refreshed. The
 * tree tells its listeners the selected and the double-clicked nodes.
 */
public class ColumnNode extends Composite {

    /** The child shown while a node's children load. */
    private static final Object LOADING = new Object();

    private final TreeViewer viewer;
    private CompletableFuture<Void> loaded = new CompletableFuture<>();

    public ColumnNode(Composite parent, int style, boolean multiSelect) {
        super(parent, style);
        setLayout(LayoutBuilder.create().setMargins(0, 0).build());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new LazyContent());
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof TreeElement node ? node.getText() : "Loading...";
            }

            @Override
            public Image getImage(Object element) {
                return element instanceof TreeElement node ? node.getImage() : null;
            }
        });
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** Shows the root's children; {@link #whenLoaded()} completes once they are loaded. */
    public void setRoot(TreeItemBase root) {
        loaded = new CompletableFuture<>();
        viewer.setInput(root);
        @SuppressWarnings("unchecked")
        CompletableFuture<Object> children = root.getChildrenFuture();
        children.whenComplete((list, error) -> loaded.complete(null));
    }

    /** Completes when the current root's children are loaded, or failed to load. */
    public CompletableFuture<Void> whenLoaded() {
        return loaded;
    }

    public List<TreeItemBase> getSelectedItems() {
        List<TreeItemBase> items = new ArrayList<>();
        for (Object element : viewer.getStructuredSelection().toList()) {
            if (element instanceof TreeItemBase item) {
                items.add(item);
            }
        }
        return items;
    }

    public void addSelectionListener(Consumer<List<TreeItemBase>> listener) {
        viewer.addSelectionChangedListener(e -> listener.accept(getSelectedItems()));
    }

    public void addDoubleClickListener(Consumer<List<TreeItemBase>> listener) {
        viewer.addDoubleClickListener(e -> listener.accept(getSelectedItems()));
    }

    public void toggleExpand(TreeItemBase item) {
        viewer.setExpandedState(item, !viewer.getExpandedState(item));
    }

    @Override
    public boolean setFocus() {
        return viewer.getControl().setFocus();
    }

    private final class LazyContent implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return getChildren(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            if (!(parent instanceof TreeElement node)) {
                return new Object[0];
            }
            @SuppressWarnings("unchecked")
            CompletableFuture<Object> future = node.getChildrenFuture();
            if (future.isDone()) {
                try {
                    Object children = future.join();
                    return children instanceof List<?> list ? list.toArray() : new Object[0];
                } catch (RuntimeException e) {
                    Logger.warn(e, "Could not load the children of " + node.getText());
                    return new Object[0];
                }
            }
            future.whenComplete((children, error) -> WidgetUtils.runAsync(viewer.getControl(), () -> {
                if (parent == viewer.getInput()) {
                    viewer.refresh();
                } else {
                    viewer.refresh(parent);
                }
            }));
            return new Object[] { LOADING };
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof TreeElement node && node.hasChildren();
        }
    }
}
