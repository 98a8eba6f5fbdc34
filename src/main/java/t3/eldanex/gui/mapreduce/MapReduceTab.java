package t3.eldanex.gui.mapreduce;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ActiveConnection;
import app.utils.connman.Connection;
import app.utils.docsview.DocsView;
import app.utils.uuid.DocumentSerializer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapreduce.MapReduceListener;
import t3.utils.mapreduce.MapReduceService;
import t3.utils.mapreduce.OutputAction;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;

/**
 * The Map-Reduce editor of one collection: the map, reduce and finalize functions, the query that
 * picks the input documents, and where the output goes. Run sends the job through the window's
 * map-reduce service; Preview Map runs only the map step. The service reports back through the
 * listener methods, from its own thread, and the results are shown in a read-only documents view.
 */
public final class MapReduceTab extends BaseTab implements MapReduceListener {

    private final AppWindow appWindow;
    private final String databaseName;
    private final String collectionName;

    private Text mapText;
    private Text reduceText;
    private Text finalizeText;
    private Text queryText;
    private Combo outputCombo;
    private Text outputCollectionText;
    private DocsView resultsView;
    private Label statusLabel;
    private volatile boolean running;

    public static MapReduceTab create(Composite parent, AppWindow appWindow, Connection connection, String database,
            String collectionName, String map, String reduce, String finalize, AppTabItem tabItem) {
        MapReduceTab tab = new MapReduceTab(parent, appWindow, connection, database, collectionName);
        tab.mapText.setText(map != null ? map : "function() {\n    emit(this._id, 1);\n}");
        tab.reduceText.setText(reduce != null ? reduce : "function(key, values) {\n    return Array.sum(values);\n}");
        tab.finalizeText.setText(finalize != null && !"null".equals(finalize) ? finalize : "");
        tabItem.setShowClose(true);
        tabItem.setText("Map-Reduce: " + database + "." + collectionName);
        tabItem.setControl(tab);
        return tab;
    }

    private MapReduceTab(Composite parent, AppWindow appWindow, Connection connection, String databaseName,
            String collectionName) {
        // The tree's live connections are Connection3 objects, which are Connection2s.
        super(parent, SWT.NONE, (app.utils.connman.Connection2) connection);
        this.appWindow = appWindow;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridLayout(1, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run");
        runItem.addListener(SWT.Selection, e -> run(false));
        ToolItem previewItem = new ToolItem(toolBar, SWT.PUSH);
        previewItem.setText("Preview Map");
        previewItem.addListener(SWT.Selection, e -> run(true));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite editors = new Composite(sash, SWT.NONE);
        editors.setLayout(new GridLayout(2, false));
        mapText = editor(editors, "Map function:");
        reduceText = editor(editors, "Reduce function:");
        finalizeText = editor(editors, "Finalize function (optional):");
        queryText = line(editors, "Query (JSON, optional):");

        new Label(editors, SWT.NONE).setText("Output:");
        Composite output = new Composite(editors, SWT.NONE);
        output.setLayout(new GridLayout(2, false));
        output.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        outputCombo = new Combo(output, SWT.READ_ONLY);
        for (OutputAction action : OutputAction.values()) {
            outputCombo.add(action.toString());
        }
        outputCombo.select(0);
        outputCombo.addListener(SWT.Selection, e -> outputCollectionText.setEnabled(outputCombo.getSelectionIndex() > 0));
        outputCollectionText = new Text(output, SWT.BORDER);
        outputCollectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        outputCollectionText.setMessage("output collection");
        outputCollectionText.setEnabled(false);

        resultsView = new DocsView(sash, null, null, new DocumentSerializer());
        resultsView.setEditable(false);
        sash.setWeights(new int[] { 55, 45 });

        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private static Text editor(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 60;
        text.setLayoutData(data);
        return text;
    }

    private static Text line(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    @Override
    public String getCollection() {
        return collectionName;
    }

    /** The window opens a new editor on the same connection; the tree's connections are Connection3s. */
    @Override
    public ActiveConnection getConnection() {
        return (ActiveConnection) super.getConnection();
    }

    public String getMapText() {
        return mapText.getText();
    }

    public String getReduceText() {
        return reduceText.getText();
    }

    public String getFinalizeValue() {
        return finalizeText.getText();
    }

    /** Checks the code and the options, then runs the job (or only its map step). */
    public void run(boolean previewOnly) {
        if (running) {
            MessageDialogs.showWarning(getShell(), "Map-Reduce", "Previous operation still running!");
            return;
        }
        MapReduceService service = appWindow.getConnectionApp().getMapReduceService();
        String error = service.validateMapFunction(getMapText());
        if (error == null && !previewOnly) {
            error = service.validateReduceFunction(getReduceText());
        }
        if (error == null && !getFinalizeValue().isBlank()) {
            error = service.validateFinalizeFunction(getFinalizeValue());
        }
        if (error == null && !queryText.getText().isBlank()) {
            error = service.validateOptionsJson(queryText.getText());
        }
        if (error != null) {
            MessageDialogs.showError(getShell(), "Map-Reduce", error);
            return;
        }
        Map<String, Object> options = new LinkedHashMap<>();
        OutputAction action = previewOnly ? OutputAction.INLINE : OutputAction.values()[outputCombo.getSelectionIndex()];
        options.put("outAction", action);
        if (action != OutputAction.INLINE) {
            options.put("out", outputCollectionText.getText().trim());
        }
        if (!queryText.getText().isBlank()) {
            options.put("query", queryText.getText());
        }
        if (!getFinalizeValue().isBlank()) {
            options.put("finalize", getFinalizeValue());
        }
        running = true;
        resultsView.clear();
        statusLabel.setText(previewOnly ? "Running the map function..." : "Running map-reduce...");
        if (previewOnly) {
            service.previewMap(getConnection(), databaseName, collectionName, getMapText(), options, this, true);
        } else {
            service.runMapReduce(getConnection(), databaseName, collectionName, getMapText(), getReduceText(), options,
                    this);
        }
    }

    private void onUi(Runnable runnable) {
        if (!isDisposed()) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    runnable.run();
                }
            });
        }
    }

    // ---------------------------------------------------------------- MapReduceListener

    @Override
    public void setDone(boolean done) {
        running = !done;
    }

    @Override
    public void refresh() {
        onUi(() -> layout(true, true));
    }

    @Override
    public void setCancelled(boolean cancelled) {
        if (cancelled) {
            running = false;
            onUi(() -> statusLabel.setText("Cancelled"));
        }
    }

    @Override
    public void showError(Throwable error, boolean fatal) {
        Logger.warn(error, "Map-reduce failed");
        if (fatal) {
            running = false;
        }
        onUi(() -> {
            statusLabel.setText("Failed");
            MessageDialogs.showError(getShell(), "Map-Reduce", error);
        });
    }

    @Override
    public void setResults(List results) {
        onUi(() -> resultsView.setDocuments(results));
    }

    @Override
    public void setTotalCount(long count) {
        onUi(() -> statusLabel.setText("Input documents: " + count));
    }

    @Override
    public void setEmittedCount(long count) {
        onUi(() -> statusLabel.setText(statusLabel.getText() + ", emitted: " + count));
    }

    @Override
    public void setReducedCount(long count) {
        onUi(() -> statusLabel.setText(statusLabel.getText() + ", reduced: " + count));
    }

    @Override
    public void setOutputCount(long count) {
        onUi(() -> statusLabel.setText(statusLabel.getText() + ", output: " + count));
    }

    @Override
    public void setMessage(String message) {
        onUi(() -> statusLabel.setText(message));
    }

    @Override
    public void setDetail(String detail) {
        onUi(() -> statusLabel.setToolTipText(detail));
    }

    @Override
    public void setOutputAction(OutputAction action) {
        onUi(() -> outputCombo.select(action.ordinal()));
    }

    @Override
    public void setPreview(boolean preview) {
        onUi(() -> resultsView.setTitle(preview ? "Map preview" : "Results"));
    }

    @Override
    public void setSharded(boolean sharded) {
        Logger.debug("Map-reduce output sharded: " + sharded);
    }

    @Override
    public void setStartTime(Date time) {
        Logger.debug("Map-reduce started at " + time);
    }

    @Override
    public void setEndTime(Date time) {
        Logger.debug("Map-reduce ended at " + time);
    }

    /** The editor shows counts and messages, but no per-field state. */
    @Override
    public boolean hasField(String name) {
        return false;
    }

    @Override
    public void onFinished() {
        running = false;
        onUi(() -> {
            if (statusLabel.getText().startsWith("Running")) {
                statusLabel.setText("Done");
            }
        });
    }
}
