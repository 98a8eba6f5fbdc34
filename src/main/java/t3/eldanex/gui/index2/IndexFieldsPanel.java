/*
 * Builds the editor for an index's key fields: a combo of the document's field names, a combo of
 * the index types the server supports, add and remove tool items, and a two-column table of
 * DocumentField2 rows. Each type edit, swap, add and remove ends in saveFields, which rebuilds the
 * keys document from the table items in row order and stores it in the context's model.
 * createContents must run first, because it sets the context and creates every widget the other
 * methods read. refreshFieldCombo keeps the field combo limited to names not yet used in the
 * table.
 */
package t3.eldanex.gui.index2;

import static t3.utils.swt.WidgetUtils.isDisposed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.index.editor.IndexTypeCellEditor;
import t3.eldanex.gui.index.options.IndexType;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.mongodb.query.ComboAutocomplete;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import app.utils.docsview.DocumentTableViewer;
import app.utils.docsview.FocusCellStrategy;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gui.EditorActivation;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

public class IndexFieldsPanel {
  DocumentTableViewer tableViewer;
  Table table;

  private static final String MARKER = "$3T_shuffle$";
  private static final String WILDCARD_FIELD = "$**";

  private Composite panel;
  /**
   * Full list of field descriptions from the context document, filled once in createContents;
   * refreshFieldCombo resets the combo to this list each time before removing names in use.
   */
  private final List fieldNames = new ArrayList();
  Combo fieldCombo;
  Combo typeCombo;
  private ToolBar toolBar;
  ToolItem removeItem;
  /**
   * Dialog context set by createContents; it supplies the model that saveFields writes, the server
   * version used to map values to index types, and the read-only flag.
   */
  private IndexDialogContext indexModel;

  /**
   * Creates the panel contents inside the given parent.
   */
  public Composite createContents(IndexDialogContext context, Composite parent) {
    indexModel = context;

    panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutBuilder.create().setColumns(3).setMargins(5, 5).build());
    panel.setLayoutData(GridDataBuilder.create().build());

    Label indexedFieldsHeader = new Label(panel, SWT.NONE);
    indexedFieldsHeader.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
    indexedFieldsHeader.setText("Indexed fields");

    indexedFieldsHeader.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    fieldCombo = new Combo(panel, SWT.DROP_DOWN);
    fieldCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
    // Combo items are the describe() text of each field from getFields(false), not the bare field
    // names.
    for (DocumentField2 field : context.getDocument().getFields(false)) {
      fieldNames.add(field.describe());
    }
    fieldCombo.setItems((String[]) fieldNames.toArray((size) -> new String[size]));

    // The autocomplete is given its own array built from the full name list.
    new ComboAutocomplete(fieldCombo, (String[]) fieldNames.toArray((size) -> new String[size]));

    typeCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    typeCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(false, false).build());
    typeCombo.setFont(fieldCombo.getFont());
    // Only types accepted by isAvailableInCurrentVersion for this server are offered, and
    // select(0) makes the first of them the default.
    for (IndexType type : IndexType.values()) {
      if (type.isAvailableInCurrentVersion(context.getServerVersion())) {
        typeCombo.add(type.getDescription());
      }
    }
    typeCombo.select(0);

    toolBar = WidgetFactory2.toolBarFactory.create(panel);
    toolBar.setLayoutData(GridDataBuilder.create().build());
    toolBar.setLayout(LayoutBuilder.create().build());

    ToolItem addFieldItem = new ToolItem(toolBar, SWT.PUSH);
    addFieldItem.setText("Add field");
    addFieldItem.setImage(IconRegistry2.getIcon(IconKey.Add));
    addFieldItem.addSelectionListener(new AddFieldListener(this, context));

    removeItem = new ToolItem(toolBar, SWT.PUSH);
    removeItem.setText("Remove field");
    removeItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
    removeItem.setEnabled(false);
    removeItem.addSelectionListener(new RemoveFieldListener(this, context));

    Composite tableHolder = new Composite(panel, SWT.NONE);
    tableHolder.setLayoutData(GridDataBuilder.createFilled().setSpan(3, 1).setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

    table = WidgetFactory2.tableFactory.create(tableHolder);
    table.setLayout(LayoutBuilder.create().build());
    table.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).build());
    table.addSelectionListener(new TableSelectionListener(this, context));
    // In read-only mode the table gets no context menu, drag and drop or cell editing, and
    // reloadFields later disposes the combos and tool bar.
    if (!context.isReadOnly()) {
      table.addMenuDetectListener(new ContextMenuListener(this));
    }

    TableColumn nameColumn = new TableColumn(table, SWT.NONE);
    nameColumn.setText("Field name");

    TableColumn optionsColumn = new TableColumn(table, SWT.NONE);
    optionsColumn.setText("Index type");

    // TableColumnLayout is set on the holder composite, which contains only the table; equal
    // weights of 1 split the width evenly between the two columns.
    TableColumnLayout layout = new TableColumnLayout();
    layout.setColumnData(nameColumn, new ColumnWeightData(1));
    layout.setColumnData(optionsColumn, new ColumnWeightData(1));
    tableHolder.setLayout(layout);

    tableViewer = new DocumentTableViewer(table);

    if (!context.isReadOnly()) {
      // Rows can only be moved, not copied, and text is the only transfer type.
      int ops = DND.DROP_MOVE;
      Transfer[] transTypes = new Transfer[] { TextTransfer.getInstance() };
      tableViewer.addDragSupport(ops, transTypes, new IndexRowDragSource(this));
      tableViewer.addDropSupport(ops, transTypes, new IndexRowDropAdapter(this, tableViewer, context));
    }

    TableViewerColumn nameColumnViewer = new TableViewerColumn(tableViewer, nameColumn);
    TableViewerColumn optionsColumnViewer = new TableViewerColumn(tableViewer, optionsColumn);
    nameColumnViewer.setLabelProvider(new FieldNameLabelProvider(this));

    optionsColumnViewer.setLabelProvider(new TypeLabelProvider(this, context));
    if (!context.isReadOnly()) {
      nameColumnViewer.setEditingSupport(new FieldNameEditingSupport(this, tableViewer, context));

      // A chosen description that IndexType cannot map back leaves the field unchanged; otherwise
      // the field's value is replaced and all keys are saved again.
      optionsColumnViewer.setEditingSupport(new IndexTypeCellEditor(tableViewer, (BiConsumer<DocumentField2, String>) (field, name) -> {
        IndexType indexType = IndexType.fromDescription(name);
        if (indexType == null) return;
        field.setValue(indexType.getValue());
        saveFields(context.getModel());
      }, context.getServerVersion()));

      // The focus cell manager and EditorActivation control which cell has focus and how editing
      // starts; TableViewerEditor.create connects them to the viewer with the given flags.
      TableViewerFocusCellManager manager = new TableViewerFocusCellManager(tableViewer, new FocusCellStrategy(tableViewer));

      EditorActivation editorActivation = new EditorActivation(tableViewer);

      // column viewer editor feature flags
      int feature = 40;

      TableViewerEditor.create(tableViewer, manager, editorActivation, feature);
    }
    // The content provider has to be set before reloadFields calls setInput, because a JFace
    // viewer rejects input while it has no content provider.
    tableViewer.setContentProvider(new ArrayContentProvider());
    reloadFields(context.getModel());

    // Run after the rows are loaded, so the combo starts without the names the index already uses.
    refreshFieldCombo();

    return panel;
  }

  /**
   * Swaps the rows at the two positions and selects the new position; a negative index makes it do
   * nothing.
   */
  final void moveRow(int oldIndex, int newIndex) {
    if (oldIndex < 0 || oldIndex > table.getItemCount() || newIndex < 0 || newIndex > table.getItemCount()) return;

    TableItem oldItem = table.getItem(oldIndex);
    TableItem newItem = table.getItem(newIndex);

    swapItems(oldItem, newItem);

    table.setSelection(newIndex);
  }

  /**
   * Exchanges the first-column text and the data of two items, building each new DocumentField2
   * from a copy of the other item's field. It then saves the keys in the new row order and reloads
   * the viewer from the model. For example, swapping rows a and b saves keys {b, a}, which
   * setInput then redisplays.
   */
  private void swapItems(TableItem oldItem, TableItem newItem) {
    DocumentField2 oldField = ((DocumentField2) oldItem.getData()).copy();
    DocumentField2 newField = ((DocumentField2) newItem.getData()).copy();

    String oldName = oldItem.getText();
    String newName = newItem.getText();

    oldItem.setData(new DocumentField2(newField.getName(), newField.getType(), newField.getValue()));
    oldItem.setText(newName);

    newItem.setData(new DocumentField2(oldField.getName(), oldField.getType(), oldField.getValue()));
    newItem.setText(oldName);

    // The save has to come before setInput, since the viewer is reloaded from the model's keys and
    // would otherwise show the old order.
    saveFields(indexModel.getModel());
    tableViewer.setInput(indexModel.getModel().getKeys().getChildren());
    tableViewer.refresh();
    indexModel.notifyChangedForced();
  }

  /**
   * Returns the selected item only when exactly one row is selected; it returns null when the
   * table is disposed, nothing is selected or several rows are.
   */
  final TableItem getSelectedItem() {
    if (isDisposed(table)) return null;

    TableItem[] selection = table.getSelection();
    if (selection == null || selection.length != 1) return null;

    return selection[0];
  }

  /**
   * Removes the selected row's element from the viewer, so its item disappears, then rebuilds and
   * saves the keys from the rows that remain.
   */
  final void removeSelectedField() {
    TableItem selected = getSelectedItem();
    if (selected == null) return;

    int index = table.indexOf(selected);
    if (index < 0 || index >= table.getItems().length) return;

    TableItem item = table.getItems()[index];
    tableViewer.remove(item.getData());

    saveFields(indexModel.getModel());
  }

  private boolean hasField(String name) {
    if (isDisposed(table)) return false;

    return findItem(name) != null;
  }

  /**
   * Returns the first item whose column-0 text equals the name exactly, or null if there is no
   * match or the table is disposed.
   */
  private TableItem findItem(String name) {
    if (isDisposed(table)) return null;

    for (TableItem item : table.getItems()) {
      if (item.getText(0).equals(name)) {
        return item;
      }
    }

    return null;
  }

  /**
   * A name already in the table is ignored, so adding "age" twice leaves one row. The new field
   * takes its type and value from the chosen IndexType.
   */
  final void addField(String name, IndexType indexType) {
    if (isDisposed(table)) return;

    if (hasField(name)) {
      return;
    }

    tableViewer.add(new DocumentField2(name, indexType.toFieldType(), indexType.getValue()));
    saveFields(indexModel.getModel());
  }

  /**
   * Walks the table items in display order and skips any item whose data is not a DocumentField2
   * or whose value is neither a String nor a Number. Each value is mapped through
   * IndexType.fromValue for the server version, and values it does not recognise are dropped. The
   * key name comes from the item's column-0 text. A disposed table gives an empty document.
   */
  private DocumentField buildDocument() {
    DocumentField result = new DocumentField();

    if (isDisposed(table)) return result;

    for (TableItem item : table.getItems()) {
      Object data = item.getData();
      if (!(data instanceof DocumentField2)) continue;

      DocumentField2 field = (DocumentField2) data;

      Object value = field.getValue();
      if (value instanceof String || value instanceof Number) {
        IndexType indexType = IndexType.fromValue(field.getValue(), indexModel.getServerVersion());
        if (indexType != null) {
          // Each appended field is created with the result document as its parent, and its type
          // and value are normalised from the matched index type.
          result.append(new DocumentField2(result, item.getText(0), indexType.toFieldType(), indexType.getValue()));
        }
      }
    }
    return result;
  }

  /**
   * A null model is ignored. Otherwise the model's keys are replaced wholesale and the context is
   * notified.
   */
  public void saveFields(IndexModel model) {
    if (model == null) return;

    DocumentField keys = buildDocument();
    model.setKeys(keys);

    indexModel.notifyChanged();
  }

  /**
   * The model must not be null, because its keys are read at once. layout(true, true) lays the
   * panel out again after controls may have been disposed.
   */
  public void reloadFields(IndexModel model) {
    tableViewer.setInput(model.getKeys().getChildren());

    if (indexModel.isReadOnly()) {
      // The disposal check makes a second reload in read-only mode skip the dispose calls.
      if (!isDisposed(fieldCombo) && !isDisposed(typeCombo) && !isDisposed(toolBar)) {
        fieldCombo.dispose();
        typeCombo.dispose();
        toolBar.dispose();
      }
    }
    tableViewer.refresh();
    table.redraw();
    panel.layout(true, true);
  }

  /**
   * Resets the combo to the full name list, then removes each name that a row already uses. This
   * runs from the label provider every time a name cell is rendered. For example, with the list
   * [a, b, "$** (all fields)"] and rows a and $**, the combo is left with only b.
   */
  final void refreshFieldCombo() {
    if (isDisposed(fieldCombo) || isDisposed(table)) return;

    TableItem[] items = table.getItems();
    fieldCombo.setItems((String[]) fieldNames.toArray((size) -> new String[size]));

    for (TableItem item : items) {
      DocumentField2 field = (DocumentField2) item.getData();
      if (null == field || StringUtils.isBlank(field.getName())) continue;

      if (fieldNames.contains(field.getName())) {
        fieldCombo.remove(field.getName());
      }

      // A wildcard row is displayed under a different combo label, so that label is removed
      // separately.
      if (WILDCARD_FIELD.equals(field.getName()) && fieldCombo.indexOf("$** (all fields)") != -1) {
        fieldCombo.remove("$** (all fields)");
      }
    }
  }

  public void focusTable() {
    table.forceFocus();
  }
}
