package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import t3.utils.EvaluationContext;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.colorpresets.ColorOption;
import t3.utils.gui.colorpresets.ColorPreset;
import t3.utils.gui.colorpresets.ColorScheme;
import t3.utils.gui.colorpresets.Colorable;
import t3.utils.properties.AppSettings;

/**
 * The tree view of a documents view: one top-level node per document, embedded documents and
 * arrays open below their field, in columns Key, Value and Type. Keys show in the order the
 * documents have them, or alphabetically.
 */
public class DocsTreeView extends Composite {

    private final TreeViewer viewer;
    private final EvaluationContext formatter;
    private final DocumentState viewState = new DocumentState();
    /** The colours of the field types, as the preferences had them when the documents came. */
    private ColorScheme colors = ColorScheme.defaultFieldTypeColors();

    public DocsTreeView(Composite parent, EvaluationContext formatter) {
        super(parent, SWT.NONE);
        this.formatter = formatter;
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLinesVisible(true);
        viewer.setContentProvider(new FieldContent());
        addColumn("Key", 260, field -> field.getName(), true, false);
        addColumn("Value", 320, this::valueText, false, true);
        addColumn("Type", 110, field -> field.getType().getDescription(), false, false);
    }

    private interface Text {
        String of(DocumentField2 field);
    }

    private void addColumn(String title, int width, Text text, boolean withIcon, boolean colored) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.getColumn().setMoveable(true);
        // Drawn by the provider, since a tree that inherits its parent's text colour shows no
        // colour of its own items.
        column.setLabelProvider(new StyledCellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                DocumentField2 field = (DocumentField2) cell.getElement();
                String value = text.of(field);
                cell.setText(value);
                cell.setImage(withIcon ? FieldTypeIcons.iconFor(field.getType()) : null);
                Color color = colored ? colorOf(colors, field.getType()) : null;
                cell.setStyleRanges(color == null || value == null ? null
                        : new StyleRange[] { new StyleRange(0, value.length(), color, null) });
                super.update(cell);
            }
        });
    }

    /** Containers show their size; values show as the view's format writes them. */
    private String valueText(DocumentField2 field) {
        if (field instanceof ArrayField) {
            return "[ " + ((ArrayField) field).childCount() + " elements ]";
        }
        if (field.isContainer()) {
            return "{ " + field.getChildren().size() + " fields }";
        }
        return formatter.getDisplayValue(field);
    }

    /** The colour the scheme gives the type, or null for the default colour. */
    public static Color colorOf(ColorScheme scheme, Colorable type) {
        ColorOption option = scheme.getColorIfEnabled(type);
        return option == ColorPreset.NONE ? null : ColorRegistry.getColor(option.getRGB());
    }

    public void setDocuments(List<? extends DocumentField2> documents) {
        colors = AppSettings.getInstance().getColorScheme(AppSettings.TREE_VIEW_COLORS, ColorScheme.defaultFieldTypeColors());
        viewer.setInput(new ArrayList<>(documents));
    }

    public TreeViewer getTree() {
        return viewer;
    }

    public Control getControl() {
        return viewer.getControl();
    }

    /** The selected fields and documents, in tree order. */
    public List<DocumentField2> getSelectedFields() {
        return new ArrayList<>((List<DocumentField2>) viewer.getStructuredSelection().toList());
    }

    /** The key order and the expanded nodes of the tree. */
    public DocumentState getViewState() {
        return viewState;
    }

    /** The key order in force: the tree's own or, without one, the global setting. */
    public SortMode getViewType() {
        return viewState.currentKeyOrder != null ? viewState.currentKeyOrder : SortMode.getGlobal();
    }

    /** Orders the keys anew: alphabetically, or as the documents have them. */
    public void setViewType(SortMode type) {
        viewState.setKeyOrder(type);
        Object[] expanded = viewer.getExpandedElements();
        viewer.refresh();
        viewer.setExpandedElements(expanded);
    }

    private final class FieldContent implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            List<DocumentField2> children = new ArrayList<>((List<DocumentField2>) ((DocumentField2) parent).getChildren());
            // Array elements keep their order whatever the key order.
            if (getViewType() == SortMode.Alphabetical && !(parent instanceof ArrayField)) {
                Collections.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            }
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((DocumentField2) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return ((DocumentField2) element).isContainer() && !((DocumentField2) element).getChildren().isEmpty();
        }
    }
}
