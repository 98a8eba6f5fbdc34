package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Lets the user tick fields of a collection's schema. Until the schema is there (a scan still
 * runs) the dialog shows a busy bar and OK is disabled; {@link #showDocument} then shows the
 * fields as a tree. The ticked fields' paths ("a.b.c") are the result.
 */
public class BaseProgressDialog extends BaseDialog {

    private DocumentField document;
    private Composite stack;
    private StackLayout stackLayout;
    private Composite progressPane;
    private CheckboxTreeViewer fieldsViewer;
    private final List<String> selectedFields = new ArrayList<>();

    /** The text above the fields, which subclasses set. */
    protected Label messageLabel;

    /**
     * @param document the schema, or null while it is still being scanned
     */
    public BaseProgressDialog(Shell parent, DocumentField document) {
        super(parent, true);
        this.document = document;
        setDialogTitle("Choose Field(s)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setMargins(10, 10).build());
        messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText("Choose the fields");
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        stack = new Composite(area, SWT.NONE);
        GridData stackData = new GridData(SWT.FILL, SWT.FILL, true, true);
        stackData.widthHint = WidgetUtils.scaleWidth(360);
        stackData.heightHint = WidgetUtils.scaleHeight(320);
        stack.setLayoutData(stackData);
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        progressPane = new Composite(stack, SWT.NONE);
        progressPane.setLayout(LayoutBuilder.create().build());
        Label scanning = new Label(progressPane, SWT.NONE);
        scanning.setText("Scanning the collection's fields...");
        new ProgressBar(progressPane, SWT.INDETERMINATE).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        fieldsViewer = new CheckboxTreeViewer(stack, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        fieldsViewer.setContentProvider(new FieldContent());
        fieldsViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((DocumentField2) element).getName();
            }
        });
        stackLayout.topControl = progressPane;
        return area;
    }

    /** OK is enabled once the schema is shown. */
    @Override
    protected void validateSelection() {
        showContent();
    }

    /** Shows the scanned schema's fields in place of the busy bar. */
    protected void showDocument(DocumentField field) {
        this.document = field;
        showContent();
    }

    private void showContent() {
        if (stack == null || stack.isDisposed()) {
            return;
        }
        boolean ready = document != null;
        if (ready) {
            fieldsViewer.setInput(document);
            fieldsViewer.expandToLevel(2);
        }
        stackLayout.topControl = ready ? fieldsViewer.getControl() : progressPane;
        stack.layout(true, true);
        if (getButton(OK) != null) {
            getButton(OK).setEnabled(ready);
        }
    }

    @Override
    protected void okPressed() {
        selectedFields.clear();
        for (Object checked : fieldsViewer.getCheckedElements()) {
            selectedFields.add(((DocumentField2) checked).getPath());
        }
        super.okPressed();
    }

    /** The paths of the ticked fields, once the dialog was closed with OK. */
    public List<String> getSelectedFields() {
        return selectedFields;
    }

    private static final class FieldContent implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return getChildren(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            return parent instanceof DocumentField2 field && field.isContainer() ? field.getChildren().toArray()
                    : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return ((DocumentField2) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }
    }
}
