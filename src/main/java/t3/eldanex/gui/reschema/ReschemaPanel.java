package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.uuid.DocumentConverter;
import t3.eldanex.gui.fetch.FetchMode;
import t3.eldanex.gui.q.reschema.ReschemaContext;
import t3.eldanex.gui.q.reschema.ReschemaFlowWizard;
import t3.eldanex.gui.q.reschema.ReschemaSettings;
import t3.eldanex.gui.query.DocumentQuery;
import t3.eldanex.gui.query.step.PipelineStep;
import t3.utils.NamedThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.T3WizardDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The Reschema tab: a list of units, each reading one source collection and writing reshaped
 * documents to its target collection, and a run that executes them one after the other off the UI
 * thread. What the steps report and what each unit wrote is shown in the log below the list.
 */
public class ReschemaPanel extends TabContentComposite {

    private static final String[] COLUMNS = { "Source", "Target collection", "Documents", "Steps", "Status" };

    /** The units in the order they run, each with its source collection. */
    private final Map<ReschemaSettings, ReschemaRef> units = new LinkedHashMap<>();
    private final Table unitTable;
    private final Text logText;
    private final Button runButton;
    private final Button removeButton;
    private volatile boolean running;

    protected ReschemaPanel(ClientHandle parent) {
        super(parent, SWT.NONE);
        setTitle("Reschema");
        setLayout(LayoutBuilder.create().setColumns(1).build());

        var buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(LayoutBuilder.create().setColumns(2).setMargins(0, 0).build());
        runButton = new Button(buttons, SWT.PUSH);
        runButton.setText("Run");
        runButton.addListener(SWT.Selection, e -> runUnits());
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove unit");
        removeButton.addListener(SWT.Selection, e -> removeSelectedUnits());

        var sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());
        unitTable = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        unitTable.setHeaderVisible(true);
        unitTable.setLinesVisible(true);
        for (String name : COLUMNS) {
            var column = new TableColumn(unitTable, SWT.LEFT);
            column.setText(name);
            column.setWidth(160);
        }
        logText = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        sash.setWeights(new int[] { 3, 1 });
        updateButtons();
    }

    /** Builds the tab's content in the folder; the caller puts it on the tab item. */
    public static ReschemaPanel create(ClientHandle parent, AppTabItem item) {
        return new ReschemaPanel(parent);
    }

    /** Adds the unit after the others; it reads the referenced source collection. */
    public void addUnit(ReschemaSettings unit, ReschemaRef source) {
        units.put(unit, source);
        var row = new TableItem(unitTable, SWT.NONE);
        row.setData(unit);
        showUnit(row, "Ready");
        updateButtons();
    }

    /**
     * Takes a unit set up in the unit dialog on through the reschema wizard: its target, the
     * fields of its first source document with the steps chosen on them, and previews of the
     * source and of the reshaped documents. The unit is added when the wizard finishes.
     */
    public void addUnitThroughWizard(Connection2 connection, ReschemaSettings unit, ReschemaRef source) {
        Document sample;
        try (var cursor = new DocumentQuery(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName(),
                unit.getQuery()).execute(connection, FetchMode.FIRST, 1).cursor()) {
            sample = cursor.hasNext() ? cursor.next() : null;
        } catch (JsonParseException | BsonInvalidOperationException | IllegalArgumentException e) {
            MessageDialogs.showError(getShell(), "Invalid query", "The query is not valid JSON.", e);
            return;
        } catch (MongoException e) {
            MessageDialogs.showError(getShell(), "Query failed", String.valueOf(e.getMessage()));
            return;
        }
        var context = new ReschemaContext(sample == null ? null : DocumentConverter.toRootField(sample), source,
            connection, source.getDatabaseName(), source.getCollectionName(), unit.getTargetCollectionName());
        context.getSettings().setQuery(unit.getQuery());
        context.getSettings().setOptions(unit.getOptions());
        context.getOptions().setMode(unit.getOptions().getMode());
        context.getOptions().setLimit(unit.getOptions().getCount());
        var dialog = new T3WizardDialog(getShell(), new ReschemaFlowWizard(context));
        dialog.setPreferredSize(800, 700);
        if (dialog.open() == Window.OK)
            addUnit(context.getSettings(), source);
    }

    private void showUnit(TableItem row, String status) {
        var unit = (ReschemaSettings) row.getData();
        var options = unit.getOptions();
        row.setText(new String[] {
            units.get(unit).toString(),
            unit.getTargetCollectionName(),
            options.getMode() + (options.getCount() > 0 ? " " + options.getCount() : ""),
            unit.getSteps().stream().map(PipelineStep::getDescription).collect(Collectors.joining("; ")),
            status });
    }

    private void removeSelectedUnits() {
        for (TableItem row : unitTable.getSelection()) {
            units.remove(row.getData());
            row.dispose();
        }
        updateButtons();
    }

    private void updateButtons() {
        runButton.setEnabled(!running && !units.isEmpty());
        removeButton.setEnabled(!running && !units.isEmpty());
    }

    private void log(String message) {
        WidgetUtils.asyncExec(() -> {
            if (WidgetUtils.isDisposed(logText)) return;
            logText.append(message + "\n");
        });
    }

    private void setStatus(TableItem row, String status) {
        WidgetUtils.asyncExec(() -> {
            if (WidgetUtils.isDisposed(row)) return;
            showUnit(row, status);
        });
    }

    /**
     * Connections are opened on the UI thread, since opening one may ask the user; the units then
     * run one after the other on a background thread.
     */
    private void runUnits() {
        var rows = unitTable.getItems();
        var connections = new ArrayList<Connection2>();
        for (TableItem row : rows) {
            var source = units.get(row.getData());
            var connection = AppWindow.getInstance().getConnectionApp().openConnectionById(source.getConnectionId(), false);
            if (connection == null) {
                showUnit(row, "Not connected");
                return;
            }
            connections.add(connection);
        }
        // The table is read here: its rows' data may not be touched from the run's thread.
        var toRun = new ReschemaSettings[rows.length];
        for (int i = 0; i < rows.length; i++) {
            toRun[i] = (ReschemaSettings) rows[i].getData();
            showUnit(rows[i], "Waiting");
        }
        running = true;
        updateButtons();
        new NamedThread(() -> {
            try {
                for (int i = 0; i < rows.length; i++) {
                    var unit = toRun[i];
                    var source = units.get(unit);
                    setStatus(rows[i], "Running");
                    try {
                        int written = new ReschemaJob(connections.get(i), source, unit).run(this::log);
                        log(source + " -> " + unit.getTargetCollectionName() + ": " + written + " document(s) written");
                        setStatus(rows[i], "Done");
                    } catch (RuntimeException e) {
                        Logger.error(e, "Reschema unit failed");
                        log(source + ": " + e.getMessage());
                        setStatus(rows[i], "Failed");
                    }
                }
            } finally {
                running = false;
                WidgetUtils.asyncExec(() -> {
                    if (!isDisposed()) updateButtons();
                });
            }
        }, "ReschemaTab::run").start();
    }
}
