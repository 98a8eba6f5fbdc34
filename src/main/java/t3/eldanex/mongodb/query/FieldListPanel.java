package t3.eldanex.mongodb.query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.properties.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The field list of a query builder: the field paths of the sampled documents of its collection,
 * with their types when the types toggle is on (a setting kept between sessions). A field is
 * double-clicked into the builder's query, or dragged onto a row's field name.
 */
public class FieldListPanel extends Composite {

    /** The builder a double-clicked field goes to. */
    final ProjectionEditorHost editor;
    /** Whether the types are shown. */
    boolean enabled;
    final Button toggle;
    final TableViewer view;
    private final Map<String, String> types = new LinkedHashMap<>();

    public FieldListPanel(Composite parent, ProjectionEditorHost editor) {
        super(parent, SWT.NONE);
        this.editor = editor;
        setLayout(LayoutBuilder.create().setColumns(2).setEqualWidth(false).setMargins(0, 0, 0, 0).build());
        Label title = new Label(this, SWT.NONE);
        title.setText("Fields");
        title.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        toggle = new Button(this, SWT.CHECK);
        toggle.setText("Show types");
        enabled = AppSettings.instance().isShowFlag();
        toggle.setSelection(enabled);
        toggle.addSelectionListener(new ToggleFlagListener(this));
        view = new TableViewer(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
        view.getControl().setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setSpan(2, 1).hint(-1, 64).build());
        view.setContentProvider(ArrayContentProvider.getInstance());
        view.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String type = types.get(element);
                return enabled && type != null ? element + " (" + type + ")" : String.valueOf(element);
            }
        });
        view.getControl().addMouseListener(new FieldDoubleClickAdapter(this));
        DragSource drag = new DragSource(view.getControl(), DND.DROP_COPY);
        drag.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        drag.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                event.doit = getSelectedField() != null;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = getSelectedField();
            }
        });
    }

    /** Lists the field paths of the sample (a document whose children are the sampled fields). */
    public void setFields(DocumentField sample) {
        types.clear();
        if (sample != null) collect(sample.getChildren(), "");
        view.setInput(types.keySet().toArray());
    }

    private void collect(List children, String prefix) {
        for (Object child : children) {
            DocumentField2 field = (DocumentField2) child;
            String name = field.getName();
            if (name == null || name.isEmpty() || name.matches("\\[?\\d+\\]?")) continue;
            types.putIfAbsent(prefix + name, field.getType() == null ? null : field.getType().getDescription());
            if (field.getChildren() != null) collect(field.getChildren(), prefix + name + ".");
        }
    }

    /** The selected field's path; null when none is selected. */
    public String getSelectedField() {
        Object selected = view.getStructuredSelection().getFirstElement();
        return selected == null ? null : selected.toString();
    }
}
