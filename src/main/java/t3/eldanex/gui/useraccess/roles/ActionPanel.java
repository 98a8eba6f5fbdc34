package t3.eldanex.gui.useraccess.roles;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongousers.model.ActionInfo;
import t3.utils.mongousers.model.PermissionNode;
import t3.utils.mongousers.model.ResourceInfo;

/**
 * "Privilege" dialog of the role editor: the resource (a database and collection, the cluster or
 * any resource) and the actions allowed on it. The actions table lists the server's actions with
 * the privilege's actions checked; double-clicking an action checks or unchecks it, or, for an
 * action typed by the user, puts its name back into the field below for correction. Actions the
 * server does not list are typed into that field and added with Enter. In view mode nothing can be
 * changed.
 */
class ActionPanel extends Dialog {

    private static final String[] RESOURCE_KINDS = { "Database / collection", "Cluster", "Any resource" };

    private final PermissionNode privilege;
    private final List<ActionInfo> builtinActions;
    private final boolean readOnly;
    private final String defaultDatabase;
    private final List<ActionInfo> actions = new ArrayList<>();

    CheckboxTableViewer tableViewer;
    /** The user-typed action being corrected in the field, or null when the field adds one. */
    ActionInfo editedItem;
    /** The column of the action being corrected: the name. */
    int editedColumn;

    private Combo kindCombo;
    private Text databaseText;
    private Text collectionText;
    private Button grantedOnlyButton;
    private TraverseTextField customField;
    private PermissionNode result;

    /**
     * @param privilege the privilege to edit, or null for a new one on defaultDatabase
     * @param builtinActions the actions the server knows (UserRoleManager.listBuiltinActions)
     */
    ActionPanel(Shell parent, PermissionNode privilege, List<ActionInfo> builtinActions, boolean readOnly,
            String defaultDatabase) {
        super(parent);
        this.privilege = privilege;
        this.builtinActions = builtinActions;
        this.readOnly = readOnly;
        this.defaultDatabase = defaultDatabase;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** The privilege as edited; null until OK was pressed. */
    PermissionNode getResult() {
        return result;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(readOnly ? "View Privilege" : privilege == null ? "Add Privilege" : "Edit Privilege");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        new Label(area, SWT.NONE).setText("Resource:");
        kindCombo = new Combo(area, SWT.READ_ONLY);
        kindCombo.setItems(RESOURCE_KINDS);
        kindCombo.addListener(SWT.Selection, e -> updateResourceFields());
        databaseText = field(area, "Database:");
        collectionText = field(area, "Collection (empty: all):");

        Label actionsLabel = new Label(area, SWT.NONE);
        actionsLabel.setText("Actions:");
        actionsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        tableViewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 260;
        tableData.widthHint = 460;
        tableViewer.getTable().setLayoutData(tableData);
        tableViewer.getTable().setHeaderVisible(true);
        TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        nameColumn.getColumn().setText("Action");
        nameColumn.getColumn().setWidth(200);
        nameColumn.setLabelProvider(new ActionLabelProvider(this));
        TableViewerColumn descriptionColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        descriptionColumn.getColumn().setText("Description");
        descriptionColumn.getColumn().setWidth(260);
        descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ActionInfo) element).getDescription();
            }
        });
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewer.addOpenListener(new ActionOpenListener(this));

        new Label(area, SWT.NONE);
        Composite below = new Composite(area, SWT.NONE);
        below.setLayout(new GridLayout(2, false));
        below.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        customField = new TraverseTextField(this, below, "Other action: type its name and press Enter", SWT.BORDER);
        customField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        grantedOnlyButton = new Button(below, SWT.CHECK);
        grantedOnlyButton.setText("Checked only");
        grantedOnlyButton.addSelectionListener(new ViewActionListener(this));
        grantedOnlyButton.addSelectionListener(new FocusTableSelectionListener(this));

        load();
        return area;
    }

    private static Text field(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    /** Fills the fields from the privilege; actions it has that the server does not list are added. */
    private void load() {
        ResourceInfo resource = privilege == null ? ResourceInfo.of(defaultDatabase, "") : privilege.getResource();
        kindCombo.select(resource.isCluster() ? 1 : resource.isAnyResource() ? 2 : 0);
        databaseText.setText(resource.getDatabase() == null ? "" : resource.getDatabase());
        collectionText.setText(resource.getCollection() == null ? "" : resource.getCollection());
        actions.addAll(builtinActions);
        List<ActionInfo> granted = privilege == null ? List.of() : privilege.getActions();
        for (ActionInfo action : granted) {
            if (!actions.contains(action)) {
                actions.add(action);
            }
        }
        actions.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        tableViewer.setInput(actions);
        tableViewer.setCheckedElements(granted.toArray());
        if (readOnly) {
            kindCombo.setEnabled(false);
            databaseText.setEditable(false);
            collectionText.setEditable(false);
            customField.setEnabled(false);
            tableViewer.getTable().addListener(SWT.Selection, e -> {
                // a check box clicked in view mode is put back
                if (e.detail == SWT.CHECK) {
                    tableViewer.setChecked(e.item.getData(), !tableViewer.getChecked(e.item.getData()));
                }
            });
        }
        updateResourceFields();
    }

    private void updateResourceFields() {
        boolean named = kindCombo.getSelectionIndex() == 0;
        databaseText.setEnabled(named);
        collectionText.setEnabled(named);
    }

    /** Double-click: checks or unchecks the selected actions; a typed action goes back into the field. */
    void openSelected() {
        if (readOnly) {
            return;
        }
        IStructuredSelection selection = tableViewer.getStructuredSelection();
        if (selection.size() == 1 && !builtinActions.contains(selection.getFirstElement())) {
            editedItem = (ActionInfo) selection.getFirstElement();
            editedColumn = 0;
            customField.setValue(editedItem.getName());
            customField.setFocus();
            return;
        }
        for (Object action : selection.toList()) {
            tableViewer.setChecked(action, !tableViewer.getChecked(action));
        }
    }

    /**
     * Takes the name typed into the field: it replaces the action being corrected (item), or, with
     * no such action, is added as a new checked action. A name already listed only checks that
     * action.
     */
    void commitEdit(String value, ActionInfo item, int column) {
        ActionInfo typed = new ActionInfo(value);
        boolean wasChecked = item != null && tableViewer.getChecked(item);
        if (item != null && column == 0) {
            actions.remove(item);
        }
        if (!actions.contains(typed)) {
            actions.add(typed);
        }
        editedItem = null;
        tableViewer.refresh();
        tableViewer.setChecked(typed, item == null || wasChecked);
        tableViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(typed), true);
    }

    /** Shows only the checked actions, or all of them again. */
    void view() {
        if (grantedOnlyButton.getSelection()) {
            Set<Object> checked = new LinkedHashSet<>(List.of(tableViewer.getCheckedElements()));
            tableViewer.setFilters(new ViewerFilter() {
                @Override
                public boolean select(org.eclipse.jface.viewers.Viewer viewer, Object parent, Object element) {
                    return checked.contains(element);
                }
            });
        } else {
            tableViewer.resetFilters();
        }
    }

    @Override
    protected void okPressed() {
        if (readOnly) {
            super.okPressed();
            return;
        }
        ResourceInfo resource;
        switch (kindCombo.getSelectionIndex()) {
            case 1:
                resource = ResourceInfo.cluster();
                break;
            case 2:
                resource = ResourceInfo.anyResource();
                break;
            default:
                // an empty database name stands for every database, as in MongoDB
                resource = ResourceInfo.of(databaseText.getText().trim(), collectionText.getText().trim());
                break;
        }
        List<ActionInfo> checked = new ArrayList<>();
        for (Object action : tableViewer.getCheckedElements()) {
            checked.add((ActionInfo) action);
        }
        if (checked.isEmpty()) {
            MessageDialogs.showError(getShell(), "Privilege", "Check at least one action.");
            return;
        }
        result = new PermissionNode(resource);
        result.setActions(checked);
        super.okPressed();
    }
}
