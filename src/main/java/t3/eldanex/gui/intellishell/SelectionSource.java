package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.eldanex.mongodb.completion.CollectionFindCompletion;
import t3.eldanex.mongodb.completion.ContentAssistBase;
import t3.eldanex.mongodb.completion.ElementCompletion;
import t3.eldanex.mongodb.completion.ViewerCompletionProcessor;
import t3.eldanex.mongodb.query.ApplyOnSelectListener;
import t3.eldanex.mongodb.query.FieldListPanel;
import t3.eldanex.mongodb.query.ProjectionEditorHost;
import t3.eldanex.mongodb.query.ProjectionPanel;
import t3.eldanex.mongodb.query.QueryPanel;
import t3.eldanex.mongodb.query.QueryProjection;
import t3.eldanex.mongodb.query.state.SortOrder;
import t3.eldanex.mongodb.query.state.SortState;
import t3.eldanex.mongodb.query.state.SortStateMember;
import t3.utils.completion.DatabaseCompletionSource;
import t3.utils.completion.QueryMode;
import t3.utils.editor.EditorContext;
import t3.utils.editor.EditorLanguage;
import t3.utils.layout.StateStore;
import t3.utils.properties.AppSettings;
import t3.utils.script.columns.engine.ColumnNode;
import t3.utils.completion.CommandAnalyzer;
import t3.utils.completion.CommandSource;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.query.model.FindQuery;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The shell's visual query builder, beside the editor: a collection of the shell's database, a
 * filter, projection rows, a sort, skip and limit. It writes the find statement they make (see
 * getText) into the editor as they change, and runs it on demand. Picking a collection reads a
 * sample of its documents for the field names the projection rows propose.
 */
public class SelectionSource extends Composite implements ProjectionEditorHost {

    private static final JsonWriterSettings SHELL_JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final Supplier<CommandSource> sources;
    private final Consumer<String> onQueryChanged;
    private final Consumer<String> onFilterChanged;

    /** The title row: the title, then the subclass's run button, then Close. */
    protected final Composite header;
    private final Label message;
    private final Combo collectionCombo;
    private final FieldListPanel fieldList;
    /** The filter, with completion of the collection's fields and the query operators. */
    private final EditorContext filterText;
    private final ProjectionPanel projection;
    /** The sort, with completion of field paths; the sort buttons write it from sortState. */
    private final EditorContext sortText;
    private final SortState sortState = new SortState();
    private final Spinner skipSpinner;
    private final Spinner limitSpinner;

    /** The collection picked last (committed from the collection box). */
    String selectedValue;

    private String databaseName;
    private final Map<String, String> collections = new TreeMap<>();
    private String[] fieldNames = new String[0];
    /** The sampled documents of the collection, whose fields the lists and completions offer. */
    private DocumentField sample;
    /** Whether the statement names its collection with getCollection("...") rather than db.name. */
    private boolean collectionQuery = true;
    /** Off until the builder is built: its first projection row reports itself while being made. */
    private boolean updatesEnabled;
    private boolean dragging;
    private int tabWidth = 4;

    /** The builder as its tab descriptor makes it, from these values of a state store. */
    public static SelectionSource create(Composite parent, Supplier<CommandSource> sources, Runnable onApply,
            Consumer<String> onQueryChanged, Consumer<String> onFilterChanged, Runnable onClose) {
        return new IntelliShellQueryBuilderType().createQueryBuilder(new StateStore("parent", parent, "sources", sources,
                "onApply", onApply, "onQueryChanged", onQueryChanged, "onFilterChanged", onFilterChanged, "onClose", onClose));
    }

    /** The tool bar button that shows or hides the builder of the pane. */
    public static ToolItem createToolItem(ToolBar bar, IntelliShellPane pane) {
        ToolItem item = new ToolItem(bar, SWT.CHECK);
        item.setImage(IconRegistry2.getIcon(IconKey.VisualQueryBuilder));
        item.setText("Visual Query Builder");
        item.setToolTipText("Build a find query by picking its parts");
        item.addListener(SWT.Selection, e -> pane.toggleVisualQueryBuilder());
        return item;
    }

    /** Builds every part but the run button, which the subclass puts in the header. */
    protected SelectionSource(Composite parent, Supplier<CommandSource> sources,
            Consumer<String> onQueryChanged, Consumer<String> onFilterChanged, Runnable onClose) {
        super(parent, SWT.NONE);
        this.sources = sources;
        this.onQueryChanged = onQueryChanged;
        this.onFilterChanged = onFilterChanged;
        setLayout(LayoutBuilder.create().setColumns(2).setEqualWidth(false).build());

        header = new Composite(this, SWT.NONE);
        header.setLayout(LayoutBuilder.create().setColumns(3).setEqualWidth(false).setMargins(0, 0, 0, 0).build());
        header.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(2, 1).build());
        Label title = new Label(header, SWT.NONE);
        title.setText("Visual Query Builder");
        title.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        Button close = new Button(header, SWT.PUSH);
        close.setText("Close");
        close.addListener(SWT.Selection, e -> onClose.run());

        message = new Label(this, SWT.WRAP);
        message.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(2, 1).build());

        label("Collection:");
        collectionCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        collectionCombo.setLayoutData(filled());
        collectionCombo.addSelectionListener(new SelectionAcceptListener(this, name -> queryChanged()));

        fieldList = new FieldListPanel(this, this);
        fieldList.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).setSpan(2, 1).build());
        label("Filter:");
        filterText = new EditorContext(this, SWT.BORDER, EditorLanguage.JAVA_JSON, EditorContext.UNDO);
        filterText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, false).hint(-1, 40).build());
        filterText.getViewer().getTextWidget().addModifyListener(e -> {
            if (updatesEnabled) {
                onFilterChanged.accept(filterText.getText());
            }
        });

        projection = new ProjectionPanel(this, this, new Controller());
        projection.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(2, 1).build());

        label("Sort:");
        Composite sortRow = new Composite(this, SWT.NONE);
        sortRow.setLayout(LayoutBuilder.create().setColumns(3).setEqualWidth(false).setMargins(0, 0, 0, 0).build());
        sortRow.setLayoutData(filled());
        sortText = new EditorContext(sortRow, SWT.BORDER, EditorLanguage.JAVA_JSON, EditorContext.UNDO);
        sortText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).hint(-1, 24).build());
        sortText.getViewer().getTextWidget().addModifyListener(e -> queryChanged());
        sortText.setContentAssist(new ViewerCompletionProcessor(new ElementCompletion(new ColumnNode(() -> sample)), autoProposals()));
        sortButton(sortRow, "Asc", SortOrder.ASCENDING);
        sortButton(sortRow, "Desc", SortOrder.DESCENDING);

        label("Skip:");
        // Skip and limit share a row, so the builder fits beside a short editor.
        Composite limits = new Composite(this, SWT.NONE);
        limits.setLayout(LayoutBuilder.create().setColumns(3).setEqualWidth(false).setMargins(0, 0, 0, 0).build());
        skipSpinner = spinner(limits);
        new Label(limits, SWT.NONE).setText("Limit:");
        limitSpinner = spinner(limits);
        updatesEnabled = true;
    }

    private static boolean autoProposals() {
        return AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled();
    }

    /** A button that sorts on the field selected in the field list, in the order given. */
    private void sortButton(Composite parent, String text, SortOrder order) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setToolTipText("Sort " + order.getSortOrder().toLowerCase() + " on the field selected in the field list");
        button.addSelectionListener(new ApplyOnSelectListener(this, () -> sortBy(fieldList.getSelectedField(), order)));
    }

    /** Puts the field at the end of the sort, in the order given; the sort text follows. */
    void sortBy(String field, SortOrder order) {
        if (field == null) return;
        sortState.getMembers().removeIf(m -> m.getFieldName().equals(field));
        SortStateMember member = new SortStateMember();
        member.setFieldName(field);
        member.setSortOrder(order);
        sortState.addMember(member);
        // Replacing the whole text tells no modify listener, so the statement is written here.
        sortText.setText(sortDocument());
        queryChanged();
    }

    /** The sort document of the included sort fields, e.g. { "a": 1, "b": -1 }; empty for none. */
    private String sortDocument() {
        List<String> entries = new ArrayList<>();
        for (SortStateMember m : sortState.getMembers()) {
            if (m.isIncluded()) entries.add(QueryProjection.quote(m.getFieldName()) + ": " + (m.getSortOrder() == SortOrder.DESCENDING ? -1 : 1));
        }
        return entries.isEmpty() ? "" : "{ " + String.join(", ", entries) + " }";
    }

    /** The field selected in the field list gets a projection row. */
    @Override
    public void openEditor() {
        String field = fieldList.getSelectedField();
        if (field != null) projection.addField(field);
    }

    private void label(String text) {
        Label label = new Label(this, SWT.NONE);
        label.setText(text);
    }

    private static org.eclipse.swt.layout.GridData filled() {
        return GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build();
    }

    private Spinner spinner(Composite parent) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(0);
        spinner.setMaximum(Integer.MAX_VALUE);
        spinner.setLayoutData(GridDataBuilder.create().setAlignment(SWT.BEGINNING, SWT.CENTER).build());
        spinner.addModifyListener(e -> queryChanged());
        return spinner;
    }

    /** What the projection rows ask of the builder. */
    private final class Controller implements QueryPanel.Controller {
        @Override
        public void updateQuery() {
            queryChanged();
        }

        @Override
        public void focusFields() {
            filterText.setFocus();
        }

        @Override
        public String[] getFieldNames() {
            return fieldNames;
        }

        @Override
        public void refreshLayout() {
            layout(true, true);
        }

        @Override
        public void setDragging(boolean value) {
            // The statement is written once the row has landed, not on each step of the drag.
            dragging = value;
            if (!value) {
                queryChanged();
            }
        }
    }

    private void queryChanged() {
        if (updatesEnabled && !dragging && !isDisposed()) {
            onQueryChanged.accept(getText(80));
        }
    }

    @Override
    public void refreshProjection() {
        queryChanged();
    }

    /** Takes the collection picked in the box and reads the field names of its documents. */
    void commitSelection() {
        String name = collectionCombo.getText();
        selectedValue = StringUtils.isEmpty(name) ? null : name;
        loadFieldNames();
    }

    private void loadFieldNames() {
        CommandSource source = sources.get();
        if (source == null || selectedValue == null) {
            return;
        }
        String script = collectionScript();
        if (databaseName != null) {
            filterText.setContentAssist(new ContentAssistBase(CollectionFindCompletion.create(
                    new DatabaseCompletionSource(source.getConnection(), databaseName, selectedValue), QueryMode.Find),
                    autoProposals(), () -> 0));
        }
        CompletableFuture.supplyAsync(() -> source.getCollectionSample(script))
                .whenComplete((found, error) -> WidgetUtils.runOnUiThread(this, () -> {
                    if (error != null) {
                        Logger.warn(error, "Reading the fields of {} failed", selectedValue);
                        return;
                    }
                    sample = found;
                    fieldNames = CommandAnalyzer.fieldPaths(found).toArray(new String[0]);
                    fieldList.setFields(found);
                    projection.refreshItems();
                }));
    }

    private String collectionScript() {
        String collection = "getCollection(\"" + StringEscapeUtils.escapeEcmaScript(selectedValue) + "\")";
        return databaseName == null ? "db." + collection
                : "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(databaseName) + "\")." + collection;
    }

    /** Forgets the database, its collections and the query. */
    public void reset() {
        databaseName = null;
        collections.clear();
        collectionCombo.removeAll();
        selectedValue = null;
        fieldNames = new String[0];
        sample = null;
        fieldList.setFields(null);
        clear();
    }

    /** Empties the query's parts; the collection stays. */
    public void clear() {
        boolean enabled = updatesEnabled;
        updatesEnabled = false;
        try {
            filterText.setText("");
            projection.reset();
            sortState.clearMembers();
            sortText.setText("");
            skipSpinner.setSelection(0);
            limitSpinner.setSelection(0);
            showMessage("");
        } finally {
            updatesEnabled = enabled;
        }
    }

    /** The database whose collections are offered. */
    public void setCollectionName(String database) {
        this.databaseName = database;
    }

    public void setCollectionQuery(boolean collectionQuery) {
        this.collectionQuery = collectionQuery;
    }

    /** Off while a query is put into the builder, so the editor is written once at the end. */
    public void setUpdatesEnabled(boolean enabled) {
        this.updatesEnabled = enabled;
    }

    /** The collections to offer: values are the names shown. */
    public void setCollections(Map<String, String> byKey) {
        collections.clear();
        collections.putAll(byKey);
        List<String> names = new ArrayList<>(collections.values());
        names.sort(String::compareToIgnoreCase);
        collectionCombo.setItems(names.toArray(new String[0]));
        if (selectedValue != null && names.contains(selectedValue)) {
            collectionCombo.setText(selectedValue);
        }
        showMessage("");
    }

    /** Picks the collection already chosen, else the first one. */
    public void selectDefaultCollection() {
        if (collectionCombo.getItemCount() == 0) {
            return;
        }
        int index = selectedValue == null ? -1 : collectionCombo.indexOf(selectedValue);
        collectionCombo.select(Math.max(index, 0));
        commitSelection();
        queryChanged();
    }

    public void setFilterText(String text) {
        filterText.setText(text == null ? "" : text);
    }

    /** Fills the builder from a find query. */
    public void setQuery(FindQuery query) {
        if (query.getCollectionName() != null) {
            selectedValue = query.getCollectionName();
            if (collectionCombo.indexOf(selectedValue) < 0) {
                collectionCombo.add(selectedValue);
            }
            collectionCombo.setText(selectedValue);
            loadFieldNames();
        }
        projection.setProjection(query.getProjection());
        sortState.clearMembers();
        if (query.getSort() != null) {
            query.getSort().forEach((field, value) -> {
                SortStateMember member = new SortStateMember();
                member.setFieldName(field);
                member.setSortOrder(value instanceof Number && ((Number) value).intValue() < 0 ? SortOrder.DESCENDING : SortOrder.ASCENDING);
                sortState.addMember(member);
            });
        }
        sortText.setText(query.getSort() == null || query.getSort().isEmpty() ? "" : query.getSort().toJson(SHELL_JSON));
        skipSpinner.setSelection(Math.max(0, query.getSkip()));
        limitSpinner.setSelection(Math.max(0, query.getLimit()));
    }

    public void setTabWidth(int width) {
        this.tabWidth = width;
    }

    public void showMessage(String text) {
        message.setText(text == null ? "" : text);
        message.setForeground(null);
        layout(true, true);
    }

    public void showErrors(Collection<String> errors) {
        message.setText(String.join("\n", errors));
        message.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        layout(true, true);
    }

    @Override
    public boolean setFocus() {
        return collectionCombo.getItemCount() > 0 && selectedValue == null ? collectionCombo.setFocus() : filterText.setFocus();
    }

    /**
     * The find statement the builder's parts make, e.g. db.getCollection("users").find({ age: 5 },
     * { "name": 1 }).sort({ name: 1 }).limit(10). When longer than the width each call goes on a
     * line of its own, indented by the tab width.
     */
    public String getText(int width) {
        String collection = selectedValue == null ? "" : selectedValue;
        String receiver = collectionQuery || !collection.matches("[A-Za-z_$][A-Za-z0-9_$]*")
                ? "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collection) + "\")"
                : "db." + collection;
        List<String> calls = new ArrayList<>();
        String filter = filterText.getText().trim();
        String projected = projection.getProjectionText();
        calls.add("find(" + (filter.isEmpty() ? "{}" : filter) + (projected.isEmpty() ? "" : ", " + projected) + ")");
        if (!sortText.getText().isBlank()) {
            calls.add("sort(" + sortText.getText().trim() + ")");
        }
        if (skipSpinner.getSelection() > 0) {
            calls.add("skip(" + skipSpinner.getSelection() + ")");
        }
        if (limitSpinner.getSelection() > 0) {
            calls.add("limit(" + limitSpinner.getSelection() + ")");
        }
        String line = receiver + "." + String.join(".", calls);
        if (line.length() <= width) {
            return line;
        }
        String indent = " ".repeat(Math.max(0, tabWidth));
        return receiver + "\n" + indent + "." + String.join("\n" + indent + ".", calls);
    }
}
