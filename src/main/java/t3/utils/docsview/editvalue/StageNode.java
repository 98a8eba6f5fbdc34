/*
 * Runs the Edit Value dialog for one document field, on top of the inherited dialog fields and
 * widgets. editValue stores the field's path, name, type, value and two scope flags, then opens
 * the dialog. createDialogArea reads those fields to build a read-only name row, a type combo, a
 * scope combo, a Force/Convert radio pair with a value editor and a fallback editor, and an
 * optional history checkbox driven by galtaTor. The type combo and selectableTypes share indexes,
 * and the scope combo and scopeOptions share indexes. applyValues reads the chosen name, scope,
 * type and value back into the shared fields.
 */
package t3.utils.docsview.editvalue;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureSettings;
import t3.utils.EvaluationContext;
import t3.utils.RenameCallback;
import app.utils.docsview.DocumentScope;
import t3.utils.docsview.editors.ValueEditors;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.gui.ColorRegistry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

/**
 * Enhances RestoreJob by allowing the user to convert to the selected type.
 */
public class StageNode extends RestoreJob {
    /**
     * Set by editValue; when true, the current-document entry gets its overwrite description and
     * the three whole-collection scope entries are added.
     */
    protected boolean collectionScope = false;
    /**
     * Set by editValue; when true, the three query-result scope entries are added right after the
     * current-document entry.
     */
    protected boolean queryScope = false;

    // convert option controls
    protected Composite fallbackComposite;
    /**
     * Fallback editor under the Convert option, rebuilt for the selected type; it stays null when
     * no type is selected or no editor exists for that type.
     */
    protected t3.utils.docsview.editor.widgets.ValueEditor convertEditor = null;

    private Composite convertArea;
    Button convertButton;
    Button forceButton;

    private Label fallbackLabel;

    /**
     * Only applyValues sets this, to true when Convert was chosen and a fallback editor existed,
     * and nothing sets it back to false.
     */
    private Boolean convertSelected = false;

    private String convertHelpText = "When 'Only change type' option is selected an attempt will be made to convert the fields' values according to the new type. If this conversion fails the Fallback Value will be used instead.\n\nExample: The value 3 can be converted to the string \"3\". However, the string \"Foo\" cannot be converted to an Integer, and in this case, the Fallback Value is used as the field's new value.";
    private String forceHelpText = "When 'Always change value' option is selected the fields' values will be set to the Value entry.";

    /**
     * Capture settings read in createDialogArea to show and enable the history controls;
     * GaltaTorListener writes the checkbox state back through setOverride.
     */
    CaptureSettings galtaTor;

    public StageNode(Shell shell, EvaluationContext ec) {
        super(shell, ec);
    }

    /**
     * The fields are stored before open because createDialogArea, createTypeCombo and
     * refreshControls read them while the widgets are built; the int result is whatever open
     * returns.
     */
    public int editValue(DocumentField2 field, String fieldName, Object value, FieldType type, boolean queryScope, boolean collectionScope) {
        this.documentPath = field.getPath();
        this.fieldName = fieldName;
        this.fieldType = type;
        this.fieldValue = value;
        this.collectionScope = collectionScope;
        this.queryScope = queryScope;

        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Edit Value");
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // 1. Field Name
        createNameField(composite);
        // The name is shown but cannot be edited here, and taking the parent's background makes
        // the field look like plain text.
        nameText.setEditable(false);
        nameText.setBackground(composite.getBackground());

        // 2. Field Type
        createTypeCombo(composite);

        // 3. Scope
        RenameCallback selectableScope = new RenameCallback();
        // The current-document entry is always added first, so select(0) below makes it the
        // default scope; its description depends on whether collection-wide edits are offered.
        selectableScope.label = "Current document only";
        if (collectionScope) {
            selectableScope.description = "Select this option if you want to overwrite this field only in the selected document.";
        } else {
            selectableScope.description = "This field is part of an array element.\n It can only be edited in this document.";
        }
        selectableScope.value = DocumentScope.CURRENT_DOCUMENT;
        scopeOptions.add(selectableScope);

        // Query entries come before collection entries, so with both flags set the combo holds
        // seven options: current, three query and three collection.
        if (queryScope) {
            selectableScope = new RenameCallback();
            selectableScope.label = "Documents matching query criteria";
            selectableScope.description = "Select this option if you want to set this field in all documents that match your current query criteria.";
            selectableScope.value = DocumentScope.RESULT_SET;
            scopeOptions.add(selectableScope);
            selectableScope = new RenameCallback();
            selectableScope.label = "Documents matching query criteria that have this field";
            selectableScope.description = "Select this option if you want to overwrite this field in all documents that \n1) have this field, and\n2) match your current query criteria.";
            selectableScope.value = DocumentScope.RESULT_SET_WITH_FIELD_PRESENT;
            scopeOptions.add(selectableScope);
            selectableScope = new RenameCallback();
            selectableScope.label = "Documents matching query criteria that do not have this field";
            selectableScope.description = "Select this option if you want to add this field in all documents that \n1) do not have this field, and\n2) match your current query criteria.";
            selectableScope.value = DocumentScope.RESULT_SET_WITH_FIELD_NOT_PRESENT;
            scopeOptions.add(selectableScope);
        }

        if (collectionScope) {
            selectableScope = new RenameCallback();
            selectableScope.label = "All documents in collection";
            selectableScope.description = "Select this option if you want to set this field in all documents in the collection.";
            selectableScope.value = DocumentScope.ALL_DOCUMENTS;
            scopeOptions.add(selectableScope);

            selectableScope = new RenameCallback();
            selectableScope.label = "All documents in collection that have this field";
            selectableScope.description = "Select this option if you want to overwrite this field in all documents in the collection that have this field.";
            selectableScope.value = DocumentScope.ALL_DOCUMENTS_WITH_FIELD_PRESENT;
            scopeOptions.add(selectableScope);

            selectableScope = new RenameCallback();
            selectableScope.label = "All documents in collection that do not have this field";
            selectableScope.description = "Select this option if you want to add this field in all documents in the collection that do not have this field.";
            selectableScope.value = DocumentScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT;
            scopeOptions.add(selectableScope);
        }

        // applyValues maps the scope combo index straight into scopeOptions, so the order of the
        // entries added above is the order the user sees.
        createScopeCombo(composite);
        scopeCombo.addSelectionListener(new ScopeSelectionListener(this));
        scopeLabel.setText("Set this field in:");
        scopeCombo.select(0);

        Shell shell = getShell();
        if (shell != null) {
            shell.addShellListener(new ConnectionPanel(this));
        }

        // "Force" option
        Composite panel = new Composite(composite, SWT.NONE);
        // The panel spans three columns of the dialog area and has two columns of its own: each
        // radio button with its help icon, then a full-width group for that option's editor.
        panel.setLayoutData(GridDataBuilder.create().setSpan(3, 1).setAlignment(GridData.FILL, GridData.CENTER).build());
        panel.setLayout(LayoutBuilder.create().setColumns(2).setEqualWidth(false).setMargins(0, 0).build());
        forceButton = new Button(panel, SWT.RADIO);
        // Force starts selected; setConvertEnabled(false) below also keeps Convert off until it is
        // enabled again.
        forceButton.setSelection(true);
        forceButton.setText("Always change value (\"Force\")");
        forceButton.addSelectionListener(new ForceSelectionListener(this));
        WidgetUtils.addHelpIcon(panel, forceHelpText);

        Composite forceGroup = new Composite(panel, SWT.NONE);
        forceGroup.setLayoutData(GridDataBuilder.create()
                .setAlignment(GridData.FILL, GridData.CENTER).setSpan(2, 1)
                .setGrabExcessSpace(true, false).build());
        forceGroup.setLayout(LayoutBuilder.create().setColumns(4).setEqualWidth(true)
                .setExtendedMargins(20, 0, -10, -10).build());
        // The inherited value area goes in the force group, and its valueEditor is the one Force
        // applies and validates.
        createValueArea(forceGroup);

        convertButton = new Button(panel, SWT.RADIO);
        convertButton.setText("Only change type (\"Convert\")");
        convertButton.addSelectionListener(new ExportSink(this));
        WidgetUtils.addHelpIcon(panel, convertHelpText);

        convertArea = new Composite(panel, SWT.NONE);
        convertArea.setLayoutData(GridDataBuilder.create()
                .setAlignment(GridData.FILL, GridData.CENTER).setSpan(2, 1)
                .setGrabExcessSpace(true, false).build());
        convertArea.setLayout(LayoutBuilder.create().setColumns(4).setEqualWidth(true)
                .setExtendedMargins(20, 0, -10, -10).build());
        // This must come after createTypeCombo, because rebuildFallbackEditor reads the type
        // combo's selection to pick the editor.
        createFallbackArea(convertArea);

        setConvertEnabled(false);

        // galtaTor must be set through setGaltaTor before the dialog opens, or
        // this line throws a NullPointerException.
        if (galtaTor.getStarted()) {
            // History controls
            panel = new Composite(parent, SWT.NONE);
            panel.setLayout(LayoutBuilder.create().setColumns(1).setEqualWidth(false)
                    .setSpacing(10, 10).setMargins(10, 10).build());
            final Button button = new Button(panel, SWT.CHECK);
            button.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL)
                    .setGrabExcessSpace(true, false).build());
            button.setText("Add documents updated through this operation to Collection History.");
            // The checkbox is enabled only when the forced, paused and capture-updates flags are
            // all true, but its checked state mirrors capture-updates alone.
            button.setEnabled(galtaTor.getForced()
                    && galtaTor.getPaused()
                    && galtaTor.getCaptureUpdates());
            button.setSelection(galtaTor.getCaptureUpdates());
            button.addSelectionListener(new GaltaTorListener(this, button));
            Text text = new Text(panel, SWT.WRAP);
            text.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL)
                    .setGrabExcessSpace(true, false).build());
            text.setEditable(false);
            text.setBackground(parent.getBackground());
            text.setText("This may increase the time necessary to complete this operation.");
            // The note uses the same three-flag condition as the checkbox, so the two are enabled
            // and disabled together.
            text.setEnabled(galtaTor.getForced()
                    && galtaTor.getPaused()
                    && galtaTor.getCaptureUpdates());
        }

        // Only the inherited composite is returned; the history panel is added to parent directly,
        // after it.
        return composite;
    }

    /**
     * Must be called before the dialog opens, because createDialogArea reads galtaTor without a
     * null check.
     */
    public void setGaltaTor(CaptureSettings galtaTor) {
        this.galtaTor = galtaTor;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is labelled Set Value and is the default button; the validator enables and disables
        // it.
        createButton(parent, IDialogConstants.OK_ID, "Set Value", true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Object valueForType(FieldType editType) {
        // Conversion always starts from the value and type the dialog opened with, so switching
        // types several times does not stack conversions. If it yields null, the current fieldType
        // gets fieldValue back and any other type gets the converter's default.
        Object editValue = valueConverter.convert(originalType, originalValue, editType);
        if (editValue == null) {
            return editType == fieldType ? fieldValue : valueConverter.getDefaultValue(editType);
        }

        return editValue;
    }

    @Override
    protected Runnable createValidator() {
        return () -> {
            // Checks the editor that belongs to the selected radio. A non-empty error message
            // paints it with the error color and disables OK; otherwise defaultBackground is
            // restored and OK is enabled.
            t3.utils.docsview.editor.widgets.ValueEditor validator = convertButton.getSelection() ? convertEditor : valueEditor;
            if (!Strings.isNullOrEmpty(validator.result().getErrorMessage())) {
                validator.getText().setBackground(ColorRegistry.getErrorColor());
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                validator.getText().setBackground(defaultBackground);
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        };
    }

    protected void createFallbackArea(Composite panel) {
        fallbackLabel = new Label(panel, SWT.NONE);
        fallbackLabel.setText("Fallback Value:");
        // The label takes one of convertArea's four columns and the editor composite takes the
        // other three, with a 40-pixel height hint.
        fallbackLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSpan(1, 1).setGrabExcessSpace(false, false).build());

        // Composite containing the editor section
        fallbackComposite = new Composite(panel, SWT.NONE);
        fallbackComposite.setLayout(LayoutBuilder.create().setColumns(1).setEqualWidth(false).setMargins(0, 0).build());
        fallbackComposite.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.CENTER).setSizeHint(-1, 40).setSpan(3, 1).setGrabExcessSpace(true, false).build());

        rebuildFallbackEditor();
    }

    /**
     * Disposes any previous fallback editor first, so only one editor lives in fallbackComposite
     * at a time.
     */
    final void rebuildFallbackEditor() {
        if (convertEditor != null) {
            convertEditor.dispose();
            convertEditor = null;
        }

        int index = typeCombo.getSelectionIndex();
        if (0 > index) {
            return;
        }

        // The combo index also indexes selectableTypes, because createTypeCombo adds one item per
        // type in the same order.
        convertEditor = ValueEditors.createEditor(selectableTypes[index], fallbackComposite);

        if (null == convertEditor) {
            return;
        }

        if (null != createValidator()) {
            // The validator runs again on every change in the fallback editor, keeping OK and the
            // error color current.
            convertEditor.onChange(createValidator());
        }

        convertEditor.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.CENTER).setGrabExcessSpace(true, true).build());

        // Moves the typed name into fieldName and blanks the name and path fields; refreshControls
        // fills both again from fieldName and documentPath.
        if (null != nameText &&
                !nameText.getText().isEmpty()) {
            fieldName = nameText.getText();
            nameText.setText("");
        }

        if (null != pathText) {
            pathText.setText("");
        }

        refreshLayout();
    }

    @Override
    protected void createTypeCombo(Composite panel) {
        Label label = new Label(panel, SWT.NONE);
        label.setText("Type:");
        label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSpan(1, 1).setGrabExcessSpace(false, false).build());

        typeCombo = (Combo) WidgetFactory2.combo.create(panel);
        typeCombo.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.CENTER).setSpan(1, 1).setGrabExcessSpace(true, false).build());
        // Selects the entry equal to fieldType; for example, if fieldType is the third selectable
        // type, index 2 is selected.
        for (int i = 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].getDescription());
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }

        // If fieldType is not among selectableTypes, the first type is selected instead.
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }

        // originalType is the selected type, which is the first type if there was no match, and
        // originalValue is the untouched fieldValue; valueForType always converts from this pair.
        originalType = selectableTypes[typeCombo.getSelectionIndex()];
        originalValue = fieldValue;

        typeCombo.addSelectionListener(new ComparisonSorter(this));
    }

    @Override
    protected void refreshControls() {
        super.refreshControls();

        // An empty path is the document root, shown as { document }.
        if (documentPath.isEmpty()) {
            pathText.setText("{ document }");
        } else {
            pathText.setText(documentPath);
        }

        if (null != nameText) {
            nameText.setText(fieldName);
        }

        if (null != convertEditor &&
                null != typeCombo) {
            int index = typeCombo.getSelectionIndex();
            if(index >= 0 ) {
                FieldType type = selectableTypes[index];
                // The fallback editor is filled with the starting value converted to the currently
                // selected type.
                convertEditor.setValue(valueForType(type));
            }
        }
    }

    @Override
    protected Object getSelectedValue() {
        // With Convert selected, the value comes from the fallback editor, or null if there is
        // none; with Force selected, the inherited value is used.
        if (convertButton.getSelection()) {
            if(convertEditor != null)
                return convertEditor.result().getValue();
            else
                return null;
        } else {
            return super.getSelectedValue();
        }
    }

    /**
     * Turns the whole Convert option on or off. Turning it off also deselects Convert and selects
     * Force, so one radio stays selected.
     */
    final void setConvertEnabled(boolean state) {
        if (null != convertEditor) convertEditor.getText().setEnabled(state);
        fallbackComposite.setEnabled(state);
        convertButton.setEnabled(state);

        if (!state) {
            convertButton.setSelection(false);
            forceButton.setSelection(true);
        }
    }

    @Override
    protected boolean applyValues() {
        if (null != nameText) {
            // Reads each widget back into the shared fields that the dialog's caller uses after it
            // closes.
            fieldName = nameText.getText();
        }

        if (null != scopeCombo) {
            int index = scopeCombo.getSelectionIndex();
            // The bounds check skips a missing selection (index -1) or an index beyond
            // scopeOptions, leaving selectedScope as it was.
            if (index >= 0 && index < scopeOptions.size()) {
                selectedScope = (DocumentScope) ((RenameCallback) scopeOptions.get(index)).value;
            }
        }

        if (null != typeCombo) {
            // The index maps into selectableTypes in the order createTypeCombo built.
            fieldType = selectableTypes[typeCombo.getSelectionIndex()];
        }

        t3.utils.docsview.editor.widgets.ValueEditor editor = null;

        // Convert with no fallback editor, or Force with no valueEditor, leaves editor null, so
        // the converter's default for the chosen type is used.
        if (convertButton.getSelection()) {
            if (null != convertEditor) {
                editor = convertEditor;
                convertSelected = true;
            }
        } else {
            if (null != valueEditor) {
                editor = valueEditor;
            }
        }

        if (null != editor) {
            fieldValue = editor.result().getValue();
        } else {
            fieldValue = valueConverter.getDefaultValue(fieldType);
        }

        // applied records that the widgets were read back, and this method reports success in
        // every case.
        this.applied = true;
        return true;
    }

    /**
     * True once a Convert-based apply has happened on this dialog.
     */
    public Boolean getConvertSelected() {
        return convertSelected;
    }
}
