package t3.utils.docsview.editvalue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.DocumentScope;
import app.utils.document.FieldType;
import t3.utils.EvaluationContext;
import t3.utils.RenameCallback;
import t3.utils.docsview.base.ValueEditorDialog;
import t3.utils.docsview.editor.widgets.ValueEditor;
import t3.utils.docsview.editors.ValueEditors;

/**
 * The dialog behind "Add Field" and "Edit Value": where the field is (path), its name, its type,
 * the documents the change applies to (scope) and the value, typed in an input for the chosen
 * type. OK is only possible while the value is valid; the chosen name, type, value and scope are
 * read back from the fields after OK.
 */
public abstract class RestoreJob extends ValueEditorDialog {

    protected String documentPath = "";
    protected String fieldName = "";
    protected FieldType fieldType = FieldType.STRING;
    protected Object fieldValue;
    protected DocumentScope selectedScope = DocumentScope.CURRENT_DOCUMENT;
    protected boolean applied;

    /** The scope choices, in the order of the scope combo; each value is a DocumentScope. */
    protected final List<RenameCallback> scopeOptions = new ArrayList<>();

    protected final EvaluationContext valueConverter;
    protected final FieldType[] selectableTypes;
    protected FieldType originalType;
    protected Object originalValue;

    protected Text pathText;
    protected Text nameText;
    protected Combo typeCombo;
    protected Label scopeLabel;
    protected Combo scopeCombo;
    protected Composite valueComposite;
    protected ValueEditor valueEditor;
    protected Color defaultBackground;

    protected RestoreJob(Shell shell, EvaluationContext context) {
        super(shell, context);
        this.valueConverter = context;
        this.selectableTypes = context.getDatatypesByDisplayOrder();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(4, false));
        return composite;
    }

    /** The read-only path of the parent and the field's name. */
    protected void createNameField(Composite panel) {
        new Label(panel, SWT.NONE).setText("Path:");
        pathText = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        new Label(panel, SWT.NONE).setText("Name:");
        nameText = new Text(panel, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        nameText.addVerifyListener(new DotRejectVerifier(null));
    }

    /** The type choices, with the field's own type selected. */
    protected void createTypeCombo(Composite panel) {
        new Label(panel, SWT.NONE).setText("Type:");
        typeCombo = new Combo(panel, SWT.READ_ONLY);
        typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        for (int i = 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].getDescription());
            if (selectableTypes[i] == fieldType)
                typeCombo.select(i);
        }
        if (typeCombo.getSelectionIndex() < 0)
            typeCombo.select(0);
        originalType = selectableTypes[typeCombo.getSelectionIndex()];
        originalValue = fieldValue;
    }

    /** The scope choices from scopeOptions; the description of the chosen one is its tooltip. */
    protected void createScopeCombo(Composite panel) {
        scopeLabel = new Label(panel, SWT.NONE);
        scopeLabel.setText("Scope:");
        scopeCombo = new Combo(panel, SWT.READ_ONLY);
        scopeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        for (RenameCallback option : scopeOptions) {
            scopeCombo.add(String.valueOf(option.label));
        }
    }

    /** The value input for the selected type; rebuilt when the type changes. */
    protected void createValueArea(Composite panel) {
        new Label(panel, SWT.NONE).setText("Value:");
        valueComposite = new Composite(panel, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        valueComposite.setLayout(layout);
        valueComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        rebuildValueEditor();
    }

    /** Replaces the value input with one for the type selected now, showing the value converted. */
    protected void rebuildValueEditor() {
        if (valueComposite == null || typeCombo == null)
            return;
        if (valueEditor != null)
            valueEditor.dispose();
        FieldType type = selectableTypes[Math.max(typeCombo.getSelectionIndex(), 0)];
        valueEditor = ValueEditors.createEditor(type, valueComposite);
        valueEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        defaultBackground = valueEditor.getText().getBackground();
        // The value is shown before the check is attached: while the dialog is being built, its
        // buttons (which the check enables) do not exist yet.
        valueEditor.setValue(valueForType(type));
        Runnable validator = createValidator();
        if (validator != null)
            valueEditor.onChange(validator);
        refreshLayout();
    }

    /** The value shown for a type: the field's value converted to it (see subclasses). */
    protected Object valueForType(FieldType type) {
        Object converted = valueConverter.convert(originalType, originalValue, type);
        return converted != null ? converted : valueConverter.getDefaultValue(type);
    }

    /** Checks the value input after each change; null when nothing is checked. */
    protected abstract Runnable createValidator();

    protected void refreshLayout() {
        Shell shell = getShell();
        // Not while the dialog is being built (no button bar yet): a pack then counts as a resize,
        // so the window keeps that size instead of its initial one and cuts off the buttons.
        if (shell != null && !shell.isDisposed() && getButtonBar() != null) {
            shell.layout(true, true);
            shell.pack();
        }
    }

    /** Shows the current path, name and value in the controls. */
    protected void refreshControls() {
        if (valueEditor != null && !valueEditor.isDisposed() && typeCombo != null)
            valueEditor.setValue(valueForType(selectableTypes[Math.max(typeCombo.getSelectionIndex(), 0)]));
    }

    @Override
    public void create() {
        super.create();
        refreshControls();
    }

    /** The value of the value input, or null while it is invalid. */
    protected Object getSelectedValue() {
        return valueEditor == null ? null : valueEditor.result().getValue();
    }

    /** Reads the controls into the chosen name, type, scope and value; false keeps the dialog open. */
    protected abstract boolean applyValues();

    @Override
    protected void okPressed() {
        if (!applyValues())
            return;
        super.okPressed();
    }

    @Override
    public void setInput(Object value) {
        this.fieldValue = value;
    }

    @Override
    public Object getEditedValue() {
        return fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public DocumentScope getSelectedScope() {
        return selectedScope;
    }

    public boolean isApplied() {
        return applied;
    }
}
