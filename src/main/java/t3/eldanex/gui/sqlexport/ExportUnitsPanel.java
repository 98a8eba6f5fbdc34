/*
 * Builds the main tab of a SQL export setup, which has three parts. The top area picks the MongoDB
 * source connection, chooses between a server and a directory target through a StackLayout, and
 * picks the SQL format. A toolbar follows. Last is a checkbox table of MigrationUnit rows taken
 * straight from the export configuration's unit list. State is shared through the ExportUnitColumn
 * model: the constructor stores its key widgets in it, and listeners write the user's choices to
 * model.exportConfig before calling model.refreshAll or refreshState. Configuration changes come
 * back through onExportSettingChanged, which resyncs the combos, drop modes or scan panels. On
 * dispose the configuration listener is removed and model.reloadData(false) runs on a new thread.
 */
package t3.eldanex.gui.sqlexport;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.veltavio.SqlFormat;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import app.utils.connman.Connection2;
import t3.utils.gui.DirectoryChooser;
import t3.utils.gui.EditorActivation;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.WidgetFactory2;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.IconKey;
import t3.utils.sqlexport.ExportConfigKey;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.export.ui.ConnectionSelector;
import t3.utils.export.widgets.ConnectionPanel;
import t3.utils.layout.BaseTabDescriptor;

public final class ExportUnitsPanel extends TabContentComposite {
    /**
     * Index 0 is "Server" and index 1 is "Directory"; refreshSourceSelection selects one from
     * isExportToServer, and changes go to SourceKindListener.
     */
    final Combo sourceKindCombo;
    /**
     * Its topControl is swapped between serverPanel and directoryPanel by refreshSourceSelection.
     */
    private final StackLayout sourceStackLayout;
    private final Composite sourceStack;
    private final Composite serverPanel;
    private final Composite directoryPanel;
    private DirectoryChooser directoryField;
    /**
     * Items are the display names of formats in the same order, so a combo index is also an index
     * into formats.
     */
    final Combo formatCombo;

    final List<SqlFormat> formats;

    /**
     * Its editing support is replaced by updateTargetEditing whenever the target kind or directory
     * changes.
     */
    private final TableViewerColumn targetColumn;
    private final TableViewerColumn dropModeColumn;

    List pendingFormats;

    private final static String MAIN_TAB_TYPE = "MainTab";
    /**
     * Shared state behind every listener, label provider and editor this panel creates; the
     * constructor fills in its rootPanel, connectionSelector, connectionPanel and unitViewer.
     */
    final ExportUnitColumn model;

    /** The drag of units going on in the table, or null (see TableDragSource). */
    TableDragSource dragSource;

    public ExportUnitsPanel(final ExportUnitColumn model, Composite parent, int style) {
        super(parent, style);
        this.model = model;

        setLayout(LayoutBuilder.plain().build());
        // Two-column grid: the connection row spans both columns, and the target label sits beside
        // the target row.
        model.rootPanel = new Composite(this, SWT.NONE);
        model.rootPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        model.rootPanel.setLayout(LayoutBuilder.withMargins().setNumColumns(2).setMargins(5, 5, 5, 8).setPadding(WidgetUtils.dp(5)).build());

        Composite connectionRow = new Composite(model.rootPanel, SWT.NONE);
        connectionRow.setLayout(LayoutBuilder.withMargins().setSpacing(0, 3).setNumColumns(2).build());
        connectionRow.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(2, 1).setAlignment(SWT.FILL, SWT.FILL).build());

        model.connectionSelector = ConnectionSelector.create(connectionRow, "MongoDB source connection: ", true);
        // Restores the saved source connection before the change listener below is attached.
        model.connectionSelector.select(model.exportConfig.getSourceConnectionId());
        // Stores the chosen connection's id in the config, or null when the selection is cleared,
        // then hands the connection to the model and refreshes everything.
        model.connectionSelector.addChangeListener(selectedConnection -> {
            if (selectedConnection == null) {
                model.exportConfig.setSourceConnectionId(null);
            } else {
                model.exportConfig.setSourceConnectionId(selectedConnection.getId());
            }
            model.setConnection(selectedConnection);
            model.refreshAll();
        });

        Composite targetLabelRow = new Composite(model.rootPanel, SWT.NONE);
        targetLabelRow.setLayout(LayoutBuilder.plain().build());
        targetLabelRow.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(false, false).build());
        Label label = new Label(targetLabelRow, SWT.NONE);
        label.setText("SQL target connection/directory: ");
        label.setLayoutData(GridDataBuilder.create().setGrabExcessSpace(false, true).setAlignment(SWT.LEFT, SWT.CENTER).build());

        Composite targetRow = new Composite(model.rootPanel, SWT.NONE);
        targetRow.setLayout(LayoutBuilder.noMargins().setNumColumns(3).setMarginSize(0, 0).build());
        targetRow.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).build());

        sourceKindCombo = new Combo(targetRow, SWT.READ_ONLY);
        sourceKindCombo.setItems("Server", "Directory");

        sourceStack = new Composite(targetRow, SWT.NONE);
        sourceStackLayout = new StackLayout();
        sourceStack.setLayout(sourceStackLayout);
        // -1 leaves the preferred height at the default, while the width hint keeps the stack's
        // own preferred width small inside the grab-excess row.
        sourceStack.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setPreferredSize(new Point(64, -1)).setGrabExcessSpace(true, true).build());

        serverPanel = new Composite(sourceStack, SWT.NONE);
        serverPanel.setLayout(LayoutBuilder.noMargins().setMarginSize(0, 0).build());
        model.connectionPanel = new ConnectionPanel(serverPanel, new ExportModelListener(this, model), false);
        model.connectionPanel.showConnectPanel();

        Shell shell = getShell();
        // Opens a native directory dialog that starts at the current target path, with null
        // trimmed to an empty string; open() returns null if the user cancels.
        Supplier supplier = () -> {
            DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SAVE);
            dialog.setText("Select Target Directory for Exported SQL Files");
            dialog.setFilterPath(StringUtils.trimToEmpty(model.exportConfig.getTargetDirectoryPath()));
            return dialog.open();
        };
        directoryPanel = new Composite(sourceStack, SWT.NONE);
        directoryPanel.setLayout(LayoutBuilder.noMargins().setMarginSize(0, 0).build());
        // Captured once here, so the chooser's initial-value supplier always returns the path as
        // it was when the panel was built.
        final String directory = StringUtils.trimToEmpty(model.exportConfig.getTargetDirectoryPath());
        // After a path is chosen, the path is stored, any earlier path error is cleared and the
        // target column's editor is recomputed, since DirectoryEditingSupport depends on the path
        // being a directory; then the model is refreshed.
        directoryField = new DirectoryChooser(directoryPanel, path -> {
            model.exportConfig.setTargetDirectoryPath(path);
            model.exportConfig.clearTargetPathError();
            updateTargetEditing();
            model.refreshAll();
        }, supplier, () -> directory);
        directoryField.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        // Forwards what the chooser reports to the config as the target path error.
        directoryField.setChangeListener(pattern -> model.exportConfig.setTargetPathError(pattern));

        sourceKindCombo.addSelectionListener(new SourceKindListener(this, model));

        Composite typeRow = new Composite(targetRow, SWT.NONE);
        typeRow.setLayout(LayoutBuilder.noMargins().setNumColumns(2).setMarginSize(0, 0).setSpacing(5, 0).build());
        typeRow.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(false, true).build());

        label = new Label(typeRow, SWT.NONE);
        label.setText("Type: ");
        formats = SqlFormat.availableMigrationExportFormats();
        formatCombo = new Combo(typeRow, SWT.DROP_DOWN | SWT.READ_ONLY);
        formatCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        // The order is kept from formats so that refreshFormatSelection can map the config's
        // format to a combo index with indexOf.
        formatCombo.setItems((String[]) formats.stream().map(SqlFormat::getDisplayName).toArray(String[]::new));
        formatCombo.addSelectionListener(new FormatSelectionListener(this, model));

        WidgetUtils.configure(this);

        Composite toolbarRow = new Composite(this, SWT.NONE);
        toolbarRow.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        toolbarRow.setLayout(LayoutBuilder.withMargins().setMargins(5, 5, 5, 5).build());
        ToolBar bar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarRow);
        ToolItem item;
        bar.setLayoutData(GridDataBuilder.createFilled().build());
        item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(IconKey.Add));
        item.setText("Add export units");
        item.setToolTipText("Add export units");
        item.addSelectionListener(new NavigateListener(this, model));

        Connection2 connection = model.getConnection();

        // Add is enabled only for a connected connection; the listener below keeps it in step with
        // later choices.
        item.setEnabled(connection != null && connection.isConnected());

        model.connectionSelector.addChangeListener(selectedConnection -> {
            // The listener is never removed from the selector, so it can fire after this tool item
            // is disposed.
            if (item.isDisposed()) {
                return;
            }
            item.setEnabled(selectedConnection != null && selectedConnection.isConnected());
        });

        ToolItem mappingsItem = new ToolItem(bar, SWT.PUSH);
        mappingsItem.setImage(IconRegistry2.getIcon(IconKey.Edit));
        mappingsItem.setText("Mappings");
        mappingsItem.setToolTipText("Edit relationship mappings");
        mappingsItem.addSelectionListener(new MappingsAction(this, model));
        // Mappings and Remove start disabled and are enabled by the table selection listener below
        // when units are selected.
        mappingsItem.setEnabled(false);

        ToolItem sqlTypesItem = new ToolItem(bar, SWT.PUSH);
        sqlTypesItem.setImage(IconRegistry2.getIcon(IconKey.EditFieldType));
        sqlTypesItem.setText("Edit SQL types");
        sqlTypesItem.setToolTipText("Edit SQL types");
        sqlTypesItem.addSelectionListener(new EditListener(this, model));
        sqlTypesItem.setEnabled(true);

        ToolItem removeItem = new ToolItem(bar, SWT.PUSH);
        removeItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove export unit(s)");
        removeItem.addSelectionListener(new RemoveUnitAction(this, model));
        removeItem.setEnabled(false);

        WidgetUtils.configure(this);

        Composite tableRow = new Composite(this, SWT.NONE);
        tableRow.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        tableRow.setLayout(LayoutBuilder.plain().build());
        Table table = (Table) WidgetFactory2.TABLE.create(tableRow);
        model.unitViewer = new CheckboxTableViewer(table);
        model.unitViewer.setCheckStateProvider(new CheckStateProvider(this, model));
        // Checking or unchecking a row writes includedInJob on that MigrationUnit, then refreshes
        // the row labels and the model state that depends on which units are included.
        model.unitViewer.addCheckStateListener(event -> {
            ((MigrationUnit) event.getElement()).setIncludedInJob(event.getChecked());
            model.unitViewer.refresh();
            model.refreshState();
        });

        TableColumn databaseColumn = new TableColumn(table, SWT.NONE);
        databaseColumn.setText("Source database");
        TableViewerColumn databaseViewerColumn = new TableViewerColumn(model.unitViewer, databaseColumn);
        databaseViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new SourceDatabaseLabelProvider(this, model)));

        TableColumn collectionColumn = new TableColumn(table, SWT.NONE);
        collectionColumn.setText("Source collection/view");
        TableViewerColumn collectionViewerColumn = new TableViewerColumn(model.unitViewer, collectionColumn);
        collectionViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new SourceCollectionLabelProvider(this, model)));

        TableColumn targetTableColumn = new TableColumn(table, SWT.NONE);
        targetTableColumn.setText("Target file/database");
        targetTableColumn.setToolTipText("To a server: the database (MySQL/MariaDB) or the schema, e.g. public (PostgreSQL), the tables go to. To a directory: the .sql file.");
        targetColumn = new TableViewerColumn(model.unitViewer, targetTableColumn);
        targetColumn.setLabelProvider(new ExportUnitLabelProvider(this, model));
        // Must come after targetColumn is assigned, since it sets that column's editing support.
        updateTargetEditing();

        TableColumn mappingColumn = new TableColumn(table, SWT.NONE);
        mappingColumn.setText("Mapping");

        TableViewerColumn mappingViewerColumn = new TableViewerColumn(model.unitViewer, mappingColumn);
        mappingViewerColumn.setLabelProvider(new MappingLabelProvider2(this, model));
        TableColumn dropModeTableColumn = new TableColumn(table, SWT.NONE);
        dropModeTableColumn.setText("Drop Table Mode");
        dropModeColumn = new TableViewerColumn(model.unitViewer, dropModeTableColumn);
        dropModeColumn.setLabelProvider(new DropModeLabelProvider(this, model));

        // Equal weights of 1 split the table width evenly among the five columns.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(databaseColumn, new ColumnWeightData(1));
        layout.setColumnData(collectionColumn, new ColumnWeightData(1));
        layout.setColumnData(targetTableColumn, new ColumnWeightData(1));
        layout.setColumnData(mappingColumn, new ColumnWeightData(1));
        layout.setColumnData(dropModeTableColumn, new ColumnWeightData(1));
        tableRow.setLayout(layout);

        databaseViewerColumn.setEditingSupport(new SourceEditingSupport(this, model.unitViewer, model));
        collectionViewerColumn.setEditingSupport(new CollectionEditingSupport(this, model.unitViewer, model));
        mappingViewerColumn.setEditingSupport(new MappingEditingSupport(this, model.unitViewer, model));
        dropModeColumn.setEditingSupport(new SqlOptionEditor(this, model.unitViewer, model));

        TableViewerEditor.create(model.unitViewer, new EditorActivation(model.unitViewer), 40);
        model.unitViewer.getTable().setHeaderVisible(true);
        model.unitViewer.getTable().setLinesVisible(false);
        // The input must be a List; its elements become the rows in list order.
        model.unitViewer.setContentProvider((IStructuredContentProvider) o -> ((List) o).toArray());
        // The viewer shows the config's own unit list, so changes to it appear after a refresh.
        model.unitViewer.setInput(model.exportConfig.getExportUnits());
        Menu menu = new Menu(table);
        table.setMenu(menu);
        // TableMenuListener receives the menu and fills it when it is shown.
        menu.addMenuListener(new TableMenuListener(this, model, menu));
        model.unitViewer.addSelectionChangedListener(event -> {
            mappingsItem.setEnabled(!model.getSelectedUnits().isEmpty());
            removeItem.setEnabled(!model.getSelectedUnits().isEmpty());
        });
        ShortcutTable shortcuts = new ShortcutTable();
        // Remove and select-all key bindings act on the unit table only while it has focus.
        shortcuts.bindingFor(ActionIds.GENERAL_REMOVE_ITEM).setAction(model::removeSelectedUnits);
        shortcuts.bindingFor(ActionIds.GENERAL_SELECT_ALL).setAction(table::selectAll);
        KeyListeners.attach(model.unitViewer.getTable(), shortcuts);

        // Move-only drag and drop with text transfer between TableDragSource and TableDropTarget,
        // both of which are given this panel.
        attachDragAndDrop();
        // Syncs the combos, stack and format selection to the config at startup; it needs
        // directoryField and unitViewer, so it runs last.
        refreshSourceSelection();

        // Kept in a local so the same instance can be removed in the dispose listener.
        Consumer<ExportConfigKey> consumer = this::onExportSettingChanged;
        model.exportConfig.addListener(consumer);
        addDisposeListener(event -> {
            model.exportConfig.removeListener(consumer);
            // Reload data
            new Thread(() -> model.reloadData(false)).start();
        });
    }

    /**
     * ExportToServer resyncs the target kind (which also covers the format), TargetSqlFormat
     * resyncs the format and prunes drop modes, and Pylo activates every scan panel; every key,
     * including any other, ends with refreshState.
     */
    private void onExportSettingChanged(ExportConfigKey key) {
        if (ExportConfigKey.ExportToServer.equals(key)) {
            refreshSourceSelection();
        } else if (ExportConfigKey.TargetSqlFormat.equals(key)) {
            refreshFormatSelection();
            refreshDropModes();
        } else if (ExportConfigKey.Pylo.equals(key)) {
            applyToAllUnits();
        }
        model.refreshState();
    }

    /**
     * Chooses the target column editor. A server export with an active scan gets RowSaveAdapter,
     * and a directory export whose path is an existing directory gets DirectoryEditingSupport. All
     * other cases get SqlCellEditor. For example, a directory export with a null path becomes new
     * File(""), which is not a directory, so SqlCellEditor is used.
     */
    public void updateTargetEditing() {
        String path = model.exportConfig.getTargetDirectoryPath();
        // Trimming maps null to "", so the File constructor never receives null.
        File file = new File(StringUtils.trimToEmpty(path));
        if (model.exportConfig.isExportToServer() && model.activeScan != null) {
            targetColumn.setEditingSupport(new RowSaveAdapter(this, model.unitViewer));
        } else if (!model.exportConfig.isExportToServer() && file.isDirectory()) {
            targetColumn.setEditingSupport(new DirectoryEditingSupport(this, model.unitViewer));
        } else {
            targetColumn.setEditingSupport(new SqlCellEditor(this, model.unitViewer));
        }
    }

    private void refreshSourceSelection() {
        final String path = StringUtils.trimToEmpty(model.exportConfig.getTargetDirectoryPath());
        directoryField.setPath(path);
        if (model.exportConfig.isExportToServer()) {
            sourceKindCombo.select(0);
            sourceStackLayout.topControl = serverPanel;
        } else {
            sourceKindCombo.select(1);
            sourceStackLayout.topControl = directoryPanel;
        }
        // The StackLayout change shows only after the stack is laid out again.
        sourceStack.layout(true, true);
        // Updates labels without revealing rows, since the target column's text depends on the
        // target kind.
        model.unitViewer.refresh(true, false);

        refreshFormatSelection();
    }

    private void refreshFormatSelection() {
        // The format can be chosen only for a directory export; for a server export the combo is
        // shown but disabled.
        formatCombo.setEnabled(!model.exportConfig.isExportToServer());
        // indexOf gives -1 when the config's format is not in the list; SWT ignores an
        // out-of-range select, so the combo keeps its previous choice.
        int indexOf = formats.indexOf(model.exportConfig.getTargetSqlFormat());
        formatCombo.select(indexOf);
    }

    /**
     * Resets any unit whose drop option the current format does not allow to NO_DROP. The allowed
     * set always holds NO_DROP, holds DROP_CASCADE when the format supports cascade explicitly or
     * implicitly, and holds DROP only when cascade is not implicit. For example, an
     * implicit-cascade format allows NO_DROP and DROP_CASCADE, so a unit set to DROP becomes
     * NO_DROP.
     */
    private void refreshDropModes() {
        for (MigrationUnit unit : (List<MigrationUnit>) model.exportConfig.getExportUnits()) {
            DropOption dropOption = unit.getMongoSchemaMapping().getDropOption();
            SqlFormat format = model.exportConfig.getTargetSqlFormat();
            Set<DropOption> dropOptions = new HashSet<>();
            dropOptions.add(DropOption.NO_DROP);

            boolean addDrop = !format.isCascadeDropTableImplicitlySupported();
            if (format.isCascadeDropTableExplicitlySupported() || format.isCascadeDropTableImplicitlySupported()) {
                dropOptions.add(DropOption.DROP_CASCADE);
            }
            if (addDrop) {
                dropOptions.add(DropOption.DROP);
            }
            if (!dropOptions.contains(dropOption)) {
                unit.getMongoSchemaMapping().setDropOption(DropOption.NO_DROP);
            }
        }
        // Refreshes the whole viewer so the Drop Table Mode cells show any reset options.
        dropModeColumn.getViewer().refresh();
    }

    /**
     * Marks every scan panel in the model as active.
     */
    private void applyToAllUnits() {
        for (ScanPanel scanPanel : (Collection<ScanPanel>) model.scanPanels.values()) {
            scanPanel.setActive(true);
        }
    }

    private void attachDragAndDrop() {
        Transfer[] transfers = {TextTransfer.getInstance()};
        model.unitViewer.addDragSupport(DND.DROP_MOVE, transfers, new TableDragSource(this));
        model.unitViewer.addDropSupport(DND.DROP_MOVE, transfers, new TableDropTarget(this, model.unitViewer));
    }

    @Override
    public final BaseTabDescriptor createType() {
        return new MainTabType(this);
    }

}
