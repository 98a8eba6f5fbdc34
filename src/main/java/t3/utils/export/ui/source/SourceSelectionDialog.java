package t3.utils.export.ui.source;

import java.util.Collections;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.export.selection.BaseSelection;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.DatabaseSelection;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.DatabaseLabelProvider;
import t3.utils.tree.ViewItem;

/**
 * Picks one collection or view from the connection tree: the open connections of the main
 * window, or only the given connection. A collection comes back as a {@link CollectionSelection},
 * a view as a {@link DatabaseSelection} (its name as the selection name). OK is enabled only
 * while a collection or view is selected; double-clicking one confirms.
 */
public class SourceSelectionDialog extends BaseDialog {

    private final Connection2 connection;
    private final SourceMode mode;
    private final int treeStyle;
    private BaseSelection selection;
    private TreeViewer viewer;

    /**
     * @param connection the only connection shown, or null for all open connections
     * @param initial    the selection returned when the user picks nothing else
     * @param treeStyle  style bits of the tree's content (see DatabaseContentProvider)
     */
    public SourceSelectionDialog(Shell parent, Connection2 connection, BaseSelection initial, SourceMode mode,
            int treeStyle) {
        super(parent);
        this.connection = connection;
        this.selection = initial;
        this.mode = mode;
        this.treeStyle = treeStyle;
        setDialogTitle("Select a " + mode.getRole() + " collection");
    }

    @Override
    public void setDialogTitle(String title) {
        super.setDialogTitle(title);
    }

    /** The picked collection or view; the initial selection when none was picked. */
    public BaseSelection getSourceSelection() {
        return selection;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(LayoutBuilder.create().build());
        Label label = new Label(composite, SWT.NONE);
        label.setText("Please select the " + mode.getRole() + " collection or view:");
        viewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTree().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(450, 350).build());
        viewer.setContentProvider(new DatabaseContentProvider(viewer, treeStyle));
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseLabelProvider()));
        viewer.setInput(treeInput());
        viewer.addSelectionChangedListener(e -> validateSelection());
        viewer.addDoubleClickListener(e -> {
            if (pickedSelection() != null) {
                okPressed();
            }
        });
        return composite;
    }

    /** The given connection alone, else the open connections of the main window. */
    private Object treeInput() {
        if (connection != null) {
            return Collections.singletonList(ConnectionNode.of(connection));
        }
        AppWindow window = AppWindow.getInstance();
        return window == null || window.getTreeWrapper() == null ? null : window.getTreeWrapper().getViewer().getInput();
    }

    /** The selection the selected tree node stands for, or null for a node that is no collection or view. */
    private BaseSelection pickedSelection() {
        if (viewer == null) {
            return null;
        }
        Object node = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (node instanceof ViewItem) {
            ConnectionNode2 view = (ConnectionNode2) node;
            return new DatabaseSelection(view.getConnectionId(), view.getDatabaseName(), view.getName());
        }
        if (node instanceof CollectionInfo) {
            CollectionInfo collection = (CollectionInfo) node;
            return new CollectionSelection(collection.getConnectionId(), collection.getDatabaseName(), collection.getName());
        }
        return null;
    }

    @Override
    protected void validateSelection() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(pickedSelection() != null);
        }
    }

    @Override
    protected void okPressed() {
        selection = pickedSelection();
        super.okPressed();
    }
}
