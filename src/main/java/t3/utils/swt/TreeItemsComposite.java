package t3.utils.swt;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.explorer.nodes.TreeNode2;
import t3.utils.gui.EditorActivation;
import t3.utils.gui.icons.IconRegistry;

/**
 * A tree of items with a choice per item: the first column names the item, the last shows its
 * choice (labelled by the subclass's {@link ItemFactory}) and lets the user change it through the
 * subclass's {@link TreeProvider}. Subclasses say how many columns there are. While the tree
 * ({@link #editor}) is disabled, nothing can be edited.
 */
public abstract class TreeItemsComposite extends Composite {

    /** The tree the choices are edited in. */
    public final Tree editor;
    protected final TreeViewer viewer;

    protected TreeItemsComposite(Composite parent, ITreeContentProvider content) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().setMargins(0, 0).build());
        editor = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer = new TreeViewer(editor);
        viewer.setContentProvider(content);
        TreeViewerEditor.create(viewer, new EditorActivation(viewer), TreeViewerEditor.KEYBOARD_ACTIVATION);

        int columns = Math.max(2, getColumnCount());
        for (int i = 0; i < columns; i++) {
            TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
            column.getColumn().setWidth(WidgetUtils.scaleWidth(i == 0 ? 300 : 200));
            column.getColumn().setResizable(true);
            if (i == 0) {
                column.setLabelProvider(new NameLabelProvider());
            } else if (i == columns - 1) {
                column.setLabelProvider(createItemFactory());
                column.setEditingSupport(createTreeProvider(viewer));
            } else {
                column.setLabelProvider(new ColumnLabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return "";
                    }
                });
            }
        }
        viewer.setInput(content);
        viewer.expandAll();
    }

    protected abstract ItemFactory createItemFactory();

    protected abstract TreeProvider createTreeProvider(TreeViewer viewer);

    protected abstract int getColumnCount();

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The item's name and icon. */
    private static final class NameLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            return element instanceof TreeNode2 node ? node.getName() : String.valueOf(element);
        }

        @Override
        public Image getImage(Object element) {
            return element instanceof TreeNode2 node && node.getIcon() != null ? IconRegistry.getIcon(node.getIcon()) : null;
        }
    }
}
