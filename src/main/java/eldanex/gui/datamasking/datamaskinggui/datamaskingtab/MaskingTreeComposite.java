/*
 * Builds a three-column tree view of masking fields (field name, field type, masking technique)
 * and exposes the selection queries used to enable editing actions. A DialogHandler is created on
 * this composite and registered with the owner, which must be a t3.utils.ChangeNotifier. The
 * handler is unregistered when the composite is disposed. Selection helpers tell MaskingField rows
 * apart from the MaskingTab root wrapper. isActionEnabled combines them with each field's
 * read-only state, which comes from the nested flag when the field is nested.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.FieldTypeImages;
import app.utils.document.FieldType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class MaskingTreeComposite extends Composite {

    private final Control owner;

    private TreeViewer viewer;

    DialogHandler controller;

    private static final int DEFAULT_COLUMN_WIDTH = 50;

    /**
     * Display.getCurrent() is null off the UI thread, so this composite has to be constructed on
     * the UI thread.
     */
    private final Color disabledColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

    /**
     * Gives dark gray for a MaskingField whose relevant read-only flag is set (the nested flag for
     * nested fields, the plain flag otherwise), and returns the passed colour for anything else,
     * including the MaskingTab root.
     */
    final BiFunction highlightColorFunction = (BiFunction<Object, Color, Color>) (o, color) -> {
        if (o instanceof MaskingField) {
            MaskingField node = (MaskingField) o;
            if (node.isNestedField()) {
                if (node.getMaskingState().isNestedReadOnly()) {
                    return disabledColor;
                }
            } else {
                if (node.getMaskingState().isReadOnly()) {
                    return disabledColor;
                }
            }
        }
        return color;
    };

    /**
     * owner is cast to t3.utils.ChangeNotifier during initialization, so any other Control throws
     * ClassCastException.
     */
    public MaskingTreeComposite(Composite parent, Control owner) {
        super(parent, SWT.NONE);
        this.owner = owner;
        initialize();
    }

    private void initialize() {
        setLayout(LayoutBuilder.fillDefaults().build());
        setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setAlignment(SWT.FILL, SWT.TOP).build());

        controller = new DialogHandler(this);
        controller.register((t3.utils.ChangeNotifier) owner);
        // Unregistering on dispose keeps the owner from notifying a handler whose tree is gone.
        addDisposeListener(disposeEvent -> controller.unregister((t3.utils.ChangeNotifier) owner));

        TreeColumnLayout columnLayout = new TreeColumnLayout();

        Composite compositeContainer = new Composite(this, SWT.NONE);
        compositeContainer.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        compositeContainer.setLayout(columnLayout);

        Tree tree = (Tree) WidgetFactory2.TREE.create(compositeContainer);
        viewer = new TreeViewer(tree);
        // Hash lookup maps elements to tree items by equals/hashCode, so those must stay stable
        // while an element is shown.
        viewer.setUseHashlookup(true);
        // New input is shown two levels deep, so top-level items appear with their children
        // visible.
        viewer.setAutoExpandLevel(2);
        viewer.getControl().addListener(SWT.MeasureItem, event -> {
        });

        // Paint items without the focus highlight
        viewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);
        //Name
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        // Weights 2:1:2 split the tree width; e.g. 500 px gives 200, 100 and 200 px.
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(2));
        column.getColumn().setText("Fields");
        column.setLabelProvider(WidgetUtils.createLabelProvider(new ExportSink(this)));

        //Type
        column = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(1));
        column.getColumn().setText("Field Types");
        column.setLabelProvider(WidgetUtils.createLabelProvider(new FieldLabelProvider(this)));

        //Masking
        column = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(2));
        column.getColumn().setText("Data Masking Techniques");
        // Enables tooltips supplied by label providers across the viewer.
        ColumnViewerToolTipSupport.enableFor(column.getViewer());
        column.setLabelProvider(
                WidgetUtils.createLabelProvider(new ComparisonSorter(this)));

        viewer.setContentProvider(new MaskingTreeContentProvider());
        viewer.getTree().setHeaderVisible(true);
        // Clears the modified flag once the view is built, so a freshly built view starts
        // unmodified.
        controller.setModified(false);
        // Goes through the overridden addKeyListener, so the listener is attached to the tree
        // control rather than to this composite.
        addKeyListener(new RestoreJob(this));
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    protected Image getFieldIcon(FieldType type) {
        return FieldTypeImages.getImage(type);
    }

    /**
     * Keeps only the MaskingField elements of the selection, in selection order. A selected
     * MaskingTab root is dropped, so the list can be empty while something is selected.
     */
    public List getSelectedFieldNodes() {
        return (List) viewer
                .getStructuredSelection()
                .toList()
                .stream()
                .filter(o -> o instanceof MaskingField)
                .map(MaskingField.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Returns the root field behind a MaskingTab only when it is the sole selected element; gives
     * null for an empty selection, a multiple selection or a selected field.
     */
    public MaskingField getSingleSelectedRoot() {
        ITreeSelection selection = viewer.getStructuredSelection();
        if (selection.toList().size() != 1) {
            return null;
        }
        Object firstElement = selection.getFirstElement();
        if (firstElement instanceof MaskingTab) {
            return ((MaskingTab) firstElement).rootField;
        }
        return null;
    }

    /**
     * Null unless exactly one MaskingField is selected; a root tab selected with it is not
     * counted.
     */
    public MaskingField getFirstSelectedNode() {
        List selection = getSelectedFieldNodes();
        if (selection.size() != 1) {
            return null;
        }
        return (MaskingField) selection.get(0);
    }

    public void revealAndSelect(eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField node) {
        selectNode(node, true);
    }

    /**
     * Refreshes first so that a newly added node has a tree item. Redraw is suspended while
     * expanding and selecting, and the finally block turns it back on even if selection throws.
     */
    public void selectNode(MaskingField node, boolean reveal) {
        viewer.refresh();
        viewer.getTree().setRedraw(false);
        try {
            if (reveal) {
                expandAncestors(node.getParent());
            }
            viewer.setSelection(new StructuredSelection(node), true);
        } finally {
            viewer.getTree().setRedraw(true);
        }
    }

    /**
     * Recurses to the top first, so each ancestor is expanded before its child. Recursion stops at
     * null or at a node with no children. A top-level node expands the whole tree to level 2
     * instead of one level under itself.
     */
    private void expandAncestors(StageNode node) {
        if (node == null || !viewer.isExpandable(node)) {
            return;
        }
        expandAncestors(node.getParent());
        if (node.isTopLevel()) {
            viewer.expandToLevel(2);
        } else {
            viewer.expandToLevel(node, 1);
        }
    }

    public void refresh() {
        WidgetUtils.runInUiThread(viewer::refresh);
    }

    public void setInputData(MaskingTab root) {
        WidgetUtils.runInUiThread(() -> {
            viewer.setInput(new MaskingTab[]{root});
        });
    }

    public DialogHandler getController() {
        return controller;
    }

    /**
     * Guards against calls that arrive after the composite is disposed.
     */
    public void refreshIfVisible() {
        if (WidgetUtils.isDisposed(this)) {
            return;
        }
        controller.refreshState();
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        viewer.getTree().addKeyListener(listener);
    }

    /**
     * With only the root tab selected, the list is empty and nonField is set: ADD_CHILD is true
     * and every other action is false. With fields selected, edit state comes from the first field
     * only. For example, with two fields where the first is editable, EDIT_MASKING is true and
     * ADD_SIBLING is false. REMOVE_MASKING is true if any of the fields is editable. A root tab
     * selected together with one field counts as a single-field selection, because
     * getSingleSelectedRoot needs exactly one selected element.
     */
    public boolean isActionEnabled(MaskingAction precondition) {
        List list = getSelectedFieldNodes();
        MaskingField nonField = getSingleSelectedRoot();
        if (list.isEmpty() && nonField == null) {
            return false;
        }
        MaskingField node = nonField != null ? null : (MaskingField) list.get(0);
        boolean singleSelection = list.size() == 1;
        boolean enableEdit = nonField == null;
        if (enableEdit) {
            enableEdit = node.isNestedField() ? !node.getMaskingState().isNestedReadOnly() : !node.getMaskingState().isReadOnly();
        }
        boolean singleSelectedAndEnableEdit = enableEdit && singleSelection;
        switch (precondition) {
            case EDIT_MASKING:
                return enableEdit;
            case ADD_CHILD:
                return singleSelectedAndEnableEdit || nonField != null;
            case ADD_SIBLING:
            case MOVE_UP:
            case MOVE_DOWN:
                return singleSelectedAndEnableEdit;
            case REMOVE_MASKING:
                return nonField == null && list.stream().anyMatch(isRemovableNode());
            default:
                // Reached by any MaskingAction constant not listed above.
                throw new IllegalStateException("Invalid Precondition Type");
        }
    }

    /**
     * Uses the same rule as highlightColorFunction: a field is removable unless the read-only flag
     * chosen by isNestedField is set.
     */
    private Predicate isRemovableNode() {
        return node -> {
            if (((MaskingField) node).isNestedField()) {
                return !((MaskingField) node).getMaskingState().isNestedReadOnly();
            }
            else {
                return !((MaskingField) node).getMaskingState().isReadOnly();
            }
        };
    }
}
