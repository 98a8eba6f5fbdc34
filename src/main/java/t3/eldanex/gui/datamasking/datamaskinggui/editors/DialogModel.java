package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The masking dialog: the types of the selected fields (or, for a new field, the types it may
 * hold), the masking method of the selected type with the method's settings, and an example of the
 * result. Editing works on copies of the fields' mappings; the caller reads them after OK.
 */
public class DialogModel extends BaseDialog {

    /** The types a new field may be given. */
    private static final FieldType[] NEW_FIELD_TYPES = { FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT,
            FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID,
            FieldType.ARRAY, FieldType.OBJECT };

    private final List<MaskingField> nodes;

    private final DialogMode mode;

    /** The mapping being edited for each type, in the order shown. */
    private final Map<FieldType, MappingAction> actions = new LinkedHashMap<>();

    private final Map<MaskingMethod, MaskingEditorBase> editors = new EnumMap<>(MaskingMethod.class);

    private final DMDialogHandler handler = new DMDialogHandler(this);

    private Text nameText;

    private Button insertFirstButton;

    private CheckboxTableViewer typesViewer;

    private Combo methodCombo;

    private List<MaskingMethod> comboMethods = new ArrayList<>();

    private Composite editorStack;

    private StackLayout editorLayout;

    private MappingAction current;

    /** Set while widgets are filled from the model, so their change events write nothing back. */
    private boolean loading;

    private String fieldName = "";

    private boolean insertFirst;

    private List<MappingAction> result = new ArrayList<>();

    public DialogModel(Shell shell, List nodes, DialogMode mode) {
        super(shell, true);
        this.nodes = new ArrayList<>(nodes);
        this.mode = mode;
        if (mode == DialogMode.EDIT) {
            // With several fields, the first field's mapping of a type stands for all of them.
            for (MaskingField node : this.nodes) {
                for (MappingAction action : node.getMappingActions()) {
                    actions.putIfAbsent(action.getMongoType().getFieldType(), MappingAction.deserialize(action.toMap()));
                }
            }
        } else {
            for (FieldType type : NEW_FIELD_TYPES) {
                actions.put(type, MappingAction.create(new MongoType(type), MaskingMethod.NOT_MASKED, false));
            }
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setDialogTitle(mode == DialogMode.EDIT ? "Edit Masking" : mode == DialogMode.ADD_CHILD ? "Add Child Field" : "Add Sibling Field");
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).build());

        if (mode != DialogMode.EDIT) {
            new Label(area, SWT.NONE).setText("Field name:");
            nameText = new Text(area, SWT.BORDER);
            nameText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            nameText.addModifyListener(e -> validateSelection());
            insertFirstButton = new Button(area, SWT.CHECK);
            insertFirstButton.setText("Insert as first field");
            insertFirstButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        } else {
            Label fields = new Label(area, SWT.WRAP);
            fields.setText("Fields: " + String.join(", ", nodes.stream().map(n -> n.getMongoField().getName()).toList()));
            fields.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());
        }

        typesViewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        typesViewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(false, true)
                .setSizeHint(180, 250).build());
        typesViewer.setContentProvider(ArrayContentProvider.getInstance());
        typesViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                MappingAction action = (MappingAction) element;
                return action.getMongoType().getFieldType().getDescription() + " \u2192 " + action.getMaskingMethod();
            }

            @Override
            public Image getImage(Object element) {
                return ((MappingAction) element).getTypeIcon();
            }
        });
        typesViewer.setInput(new ArrayList<>(actions.values()));
        if (mode == DialogMode.EDIT) {
            typesViewer.setAllChecked(true);
        }
        typesViewer.addCheckStateListener(e -> validateSelection());
        typesViewer.addSelectionChangedListener(e -> selectAction(
                (MappingAction) ((IStructuredSelection) e.getSelection()).getFirstElement()));

        Composite right = new Composite(area, SWT.NONE);
        right.setLayout(LayoutBuilder.create().margins(0, 0).build());
        right.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        Composite methodRow = new Composite(right, SWT.NONE);
        methodRow.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).equalWidth(false).build());
        methodRow.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(methodRow, SWT.NONE).setText("Masking method:");
        methodCombo = new Combo(methodRow, SWT.READ_ONLY | SWT.DROP_DOWN);
        methodCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        methodCombo.addModifyListener(e -> selectMethod());

        editorStack = new Composite(right, SWT.NONE);
        editorLayout = new StackLayout();
        editorStack.setLayout(editorLayout);
        editorStack.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(420, 220).build());

        ExampleRunner example = new ExampleRunner(right);
        example.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        handler.setExampleRunner(example);

        if (!actions.isEmpty()) {
            typesViewer.setSelection(new StructuredSelection(actions.values().iterator().next()), true);
        }
        return area;
    }

    /** Shows the methods that suit the type and the settings of the action's method. */
    private void selectAction(MappingAction action) {
        if (action == null || action == current) {
            return;
        }
        refresh();
        current = action;
        FieldType type = action.getMongoType().getFieldType();
        List<MaskingMethod> methods = Arrays.stream(MaskingMethod.values()).filter(m -> m.appliesTo(type)).toList();
        int wanted = Math.max(0, methods.indexOf(action.getMaskingMethod()));
        // The combo may report changes while its items are replaced; they are not the user's choice.
        loading = true;
        comboMethods = methods;
        methodCombo.setItems(methods.stream().map(MaskingMethod::toString).toArray(String[]::new));
        methodCombo.select(wanted);
        loading = false;
        handler.handleEvent(DialogUpdateKind.TYPE_CHANGE, type);
        selectMethod();
    }

    private void selectMethod() {
        int index = methodCombo.getSelectionIndex();
        if (loading || current == null || index < 0) {
            return;
        }
        MaskingMethod method = comboMethods.get(index);
        current.setMaskingMethod(method);
        MaskingEditorBase editor = editorFor(method);
        // Loading fills the panel's fields one by one; applying them back half-way would mix old
        // and loaded settings.
        loading = true;
        try {
            editor.loadFromConfiguration(current);
        } finally {
            loading = false;
        }
        editorLayout.topControl = editor;
        editorStack.layout();
        typesViewer.update(current, null);
        handler.handleEvent(DialogUpdateKind.METHOD_UPDATE, method);
    }

    /** The settings panel of the method, made on first use; its listeners are hooked before it is loaded. */
    private MaskingEditorBase editorFor(MaskingMethod method) {
        MaskingEditorBase editor = editors.get(method);
        if (editor == null) {
            switch (method) {
            case ADD_PERCENTAGE_TO_NUMBER:
                editor = new AddPercentageEditor(editorStack, handler);
                break;
            case SUBTRACT_PERCENTAGE_FROM_NUMBER:
                editor = new SubtractNumericValueEditor(editorStack, handler);
                break;
            case SHOW_ONLY_FIRST_CHARACTERS:
                editor = new ShowFirstCharsPanel(editorStack, handler);
                break;
            case SHOW_ONLY_LAST_CHARACTERS:
                editor = new LastCharsMaskEditor(editorStack, handler);
                break;
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
                editor = new BooleanSubstitutionPanel(editorStack, handler);
                break;
            case FIXED_DATE:
                editor = new FixedDateSubstitutionPanel(editorStack, handler);
                break;
            default:
                editor = new SubstitutionWarningPanel(editorStack, method, handler);
                editor.maskingMethod = method;
                break;
            }
            loading = true;
            try {
                editor.addListeners();
            } finally {
                loading = false;
            }
            editors.put(method, editor);
        }
        return editor;
    }

    /** Writes the shown settings into the mapping being edited. */
    public void refresh() {
        if (!loading && current != null && editorLayout != null && editorLayout.topControl instanceof MaskingEditorBase) {
            ((MaskingEditorBase) editorLayout.topControl).applyToConfiguration(current);
        }
    }

    /** OK needs a name for a new field and at least one checked type. */
    @Override
    protected void validateSelection() {
        Button ok = getButton(OK);
        if (ok != null) {
            boolean named = nameText == null || !nameText.getText().isBlank();
            ok.setEnabled(named && typesViewer.getCheckedElements().length > 0);
        }
    }

    @Override
    protected void okPressed() {
        refresh();
        fieldName = nameText != null ? nameText.getText().trim() : "";
        insertFirst = insertFirstButton != null && insertFirstButton.getSelection();
        result = new ArrayList<>();
        for (Object checked : typesViewer.getCheckedElements()) {
            result.add((MappingAction) checked);
        }
        super.okPressed();
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isInsertFirst() {
        return insertFirst;
    }

    /** The mappings of the checked types, as edited; empty until OK. */
    public List<MappingAction> getMappingActions() {
        return new ArrayList<>(result);
    }

    /** Same as {@link #getMappingActions()}. */
    public List<MappingAction> getSelectedActions() {
        return getMappingActions();
    }

    /** The mapping of the selected type, or null before one is selected. */
    public MappingAction getMappingAction() {
        return current;
    }

    /** The selected type, whose sample value the example shows; null before one is selected. */
    public MongoType getConnection() {
        return current != null ? current.getMongoType() : null;
    }
}
