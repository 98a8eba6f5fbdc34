package t3.eldanex.gui.intellishell;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuUtil;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionLogger;
import app.utils.docsview.DocsView;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.scripts.ScriptEditorTab;
import t3.eldanex.gui.scriptutil.ScriptUtils;
import t3.eldanex.gui.shell.ShellAction;
import t3.eldanex.gui.shell.ShellMode;
import t3.eldanex.gui.tour.ScriptTutorial;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.f.mongo.MongoSerializer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.ProxySettings;
import t3.utils.gui.dialogs.preferences.pages.PreferencePage;
import t3.utils.shell.BaseShell;
import t3.utils.shell.MongoShell2;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellStatus;
import t3.utils.completion.CommandSource;
import t3.utils.errors.QueryParseException;
import t3.utils.parsing.JsonParseException;
import t3.utils.properties.AppSettings;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.query.model.FindQuery;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.shell.parse.QueryAnalyzer;
import t3.utils.shell.parse.StatementInfo;
import t3.utils.shell.results.ArrayResult;
import t3.utils.shell.results.CollectionResult;
import t3.utils.shell.results.QueryResultParser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.ResultTab;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The IntelliShell tab: the script editor above, the output below, and a mongosh session on the
 * tab's connection that runs what the editor sends. It is the editor pane's host. Opened as a tab
 * of its own, or embedded (in a script task), which is the pane's task mode.
 */
public class IntelliShellTab extends TabContentComposite implements IntelliShellPanel, ScriptEditorTab, Runnable {

    /** Most results parsed out of one command's output. */
    private static final long MAX_RESULTS = 100;

    private final AppTabItem item;
    private final Connection2 connection;
    private String database;
    private final ShellMode mode;
    private final String active;
    /** Gives the replica member the shell is pinned to, when opened on one. */
    private final Supplier<Object> contentSupplier;
    private final ResultTab contentTab;
    private final boolean embedded;

    private final ShellWindow window;
    private final IntelliShellEditor editor;
    private final IntelliShellOutputPanel output;
    private final QueryTabController queryCode;
    private final Loader loader = new Loader();
    private final BaseShell session;
    /** Names and samples for completion, read through the tab's connection. */
    private final CommandSource commandSource;
    private File file;
    private boolean queryAssistEnabled = true;
    private volatile boolean loading;
    private long sequence;
    /** The script run last, which a refresh runs again. */
    private String lastScript;

    public static IntelliShellTab create(Composite parent, AppTabItem item, Connection2 connection, String database,
                                         ShellMode mode, String active, Supplier<Object> contentSupplier,
                                         ResultTab contentTab, boolean embedded) {
        return new IntelliShellTab(parent, item, connection, database, mode, active, contentSupplier, contentTab, embedded);
    }

    private IntelliShellTab(Composite parent, AppTabItem item, Connection2 connection, String database, ShellMode mode,
                            String active, Supplier<Object> contentSupplier, ResultTab contentTab, boolean embedded) {
        super(parent, SWT.NONE);
        this.item = item;
        this.connection = connection;
        this.database = database;
        this.mode = mode;
        this.active = active;
        this.contentSupplier = contentSupplier;
        this.contentTab = contentTab;
        this.embedded = embedded;
        // No query history is kept per tab; find/aggregate calls are not redirected, so their
        // printed output is parsed instead.
        this.session = new MongoShell2(connection, UUID.randomUUID().toString().replace("-", ""), null, null,
                () -> Boolean.FALSE);
        this.commandSource = new CommandSource(connection, this::getCurrentDatabase);
        setLayout(LayoutBuilder.create().setColumns(1).setMargins(0, 0, 0, 0).build());
        // The editor pane puts its tool bars into the strip above the editor and output.
        Composite toolBarArea = new Composite(this, SWT.NONE);
        toolBarArea.setLayout(LayoutBuilder.create().setColumns(3).setEqualWidth(false).setMargins(0, 0, 0, 0).setSpacing(0, 0).build());
        toolBarArea.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        window = new ShellWindow(this, toolBarArea, sash, SharedStore.current());
        editor = new IntelliShellEditor(sash, this, false, SWT.NONE);
        output = new IntelliShellOutputPanel(sash, AppWindow.getInstance(), !embedded, item);
        // The AI helper writes queries for the collection the shell was opened on.
        editor.setConnectionQuery(connection, database, mode == ShellAction.COLLECTION_FIND ? active : null);
        queryCode = new QueryTabController(this, output);
        sash.setWeights(new int[]{50, 50});
        addDisposeListener(e -> closeSession());
        if (!embedded) showFeatureTour();
    }

    /**
     * The tab as it was saved at the last exit, on its saved connection (opened now) and database,
     * with its script and pane settings; its shell starts as a newly opened tab's does.
     */
    static IntelliShellTab restore(IntelliShellCompositeType type, StateStore store) {
        Connection2 connection = AppWindow.getInstance().getConnectionApp()
                .openConnectionById(UUID.fromString(type.get("connectionId")), false);
        if (connection == null) throw new IllegalStateException("The connection of the IntelliShell tab could not be opened");
        AppTabItem item = store.get("tabItem");
        IntelliShellTab tab = new IntelliShellTab(store.get("parent"), item, connection, type.get("database"), null, null,
                type.getServerSupplier(), type.getColorSupplier(), false);
        tab.editor.loadText(type.get("script"), false);
        tab.editor.loadSettings(type);
        tab.editor.restoreViews();
        tab.initialize();
        item.addListener("ScriptEditorRename", t -> tab.rename(t.getText()));
        tab.editor.runAsync(() -> tab.loader.load(connection, null, null),
                e -> MessageDialogs.showError(tab.getShell(), "IntelliShell", e.getMessage()));
        return tab;
    }

    /** What the tab is opened again from at the next start; none for a shell embedded in a task. */
    @Override
    public BaseTabDescriptor getState() {
        if (embedded) return null;
        IntelliShellCompositeType type = new IntelliShellCompositeType();
        type.put("connectionId", connection.getId().toString());
        type.put("database", getCurrentDatabase());
        type.put("script", editor.getEditorText());
        editor.saveSettings(type);
        Color color = item.getTabColor();
        if (color != null) type.put("color", (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue());
        return type;
    }

    /** The IntelliShell tour, shown once, outside the experiment group that sees no tours. */
    private void showFeatureTour() {
        if (AppSettings.instance().getGroup(ExperimentGroup.FeatureTour).equals("A")) return;
        if (AppSettings.instance().getPreferences().getInt("feature_tour_intellishell") == 1) return;
        // Marked as shown before the tour starts, so it appears at most once.
        AppSettings.instance().getPreferences().setInt("feature_tour_intellishell", 1);
        ScriptTutorial.createInstance(getShell());
        ScriptTutorial tour = ScriptTutorial.getInstance();
        DialogResizeListener resize = new DialogResizeListener(window);
        getShell().addControlListener(resize);
        addDisposeListener(e -> getShell().removeControlListener(resize));
        tour.showStep(0, tour::showWelcome, null);
        tour.showWelcome();
        tour.showStep(1, () -> tour.showScriptStep(editor), editor);
        if (editor.getVisualBuilderItem() != null) {
            tour.showStep(2, () -> tour.showVisualBuilder(editor.getSecondaryToolBar(), editor.getVisualBuilderItem()), editor.getSecondaryToolBar());
        }
        if (editor.getAiHelperItem() != null) {
            tour.showStep(3, () -> tour.showNaturalLanguage(editor.getSecondaryToolBar(), editor.getAiHelperItem()), editor.getSecondaryToolBar());
        }
        tour.showStep(4, () -> tour.showRunStep(editor.getMainToolBar()), editor.getMainToolBar());
        tour.showStep(5, () -> tour.showResultsStep(output), output);
        tour.showStep(6, tour::showFinish, null);
    }

    /** Names the tab after its connection and database, with the tab colour of the opener. */
    public void initialize() {
        if (item == null) return;
        item.setText(database == null ? connection.getDisplayName() : database + "@" + connection.getDisplayName());
        if (contentTab != null && contentTab.getColor() != null) {
            item.setTabColor(contentTab.getColor());
        }
    }

    public void activate() {
        editor.focusEditor();
    }

    public void rename(String name) {
        if (item != null) item.setText(name);
    }

    /** Starts an empty script; the file it was saved to is forgotten. */
    @Override
    public void openNew() {
        newScript();
    }

    void newScript() {
        file = null;
        editor.loadText("", false);
    }

    /** Reads a script file into the editor; null when it cannot be read. */
    File loadFile(File f) {
        try {
            editor.loadText(FileUtils.readFileToString(f, StandardCharsets.UTF_8), false);
            file = f;
            return f;
        } catch (IOException e) {
            MessageDialogs.showError(getShell(), "Error Opening File", "Could not read '" + f.getName() + "':\n\n" + e.getMessage());
            return null;
        }
    }

    public File getFile() { return file; }

    void setFile(File f) {
        file = f;
        if (f != null) rename(f.getName());
    }

    public DocsView getDocsView() { return output.getOutputView(); }

    public BaseShell getSession() { return session; }

    public IntelliShellEditor getEditor() { return editor; }

    /** The frame around the editor pane: its tool bar strip, the view switch and the saved script. */
    ShellWindow getWindow() { return window; }

    public Loader getLoader() { return loader; }

    public Connection2 getConnection() { return connection; }

    ShellStatus getShellStatus() { return session.getStatus(); }

    /** The database the shell works in: the one its last status names, else the one it was opened on. */
    public String getCurrentDatabase() {
        ShellStatus status = session.getStatus();
        return status != null && status.getDb() != null ? status.getDb() : database;
    }

    CommandSource getCommandSource() { return commandSource; }

    boolean isTaskMode() { return embedded; }

    boolean isBusy() { return session.isBusy(); }

    boolean isRunning() { return session.isRunning(); }

    boolean isLoading() { return loading; }

    /** Scripts run once the session has connected and is not running another command. */
    boolean canRunScript() { return session.isInitialized() && session.isRunning() && !session.isBusy(); }

    boolean isQueryAssistEnabled() { return queryAssistEnabled; }

    void setAssistEnabled(boolean enabled) { queryAssistEnabled = enabled; }

    /**
     * Assist is offered while the shell is up for statements that make a cursor (find,
     * aggregate...), the ones Query Assist runs itself.
     */
    boolean canAssist(StatementInfo statement) {
        return session.isRunning() && CursorQueryDetector.isCursorQuery(commandSource, Map.of(), statement);
    }

    /** Query Assist (results in the documents view) is offered in a tab of its own, not in a script task. */
    boolean isSupported() { return !embedded; }

    /** Whether completion proposals open by themselves while typing, as the editor settings say. */
    boolean isAutoActivation() { return AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled(); }

    /**
     * The query of a find statement, for the visual query builder; null for any other statement.
     *
     * @throws QueryParseException when the find's arguments are not readable values
     */
    FindQuery findQueryFor(StatementInfo statement) throws QueryParseException {
        if (!QueryAnalyzer.isFindStatement(statement.getStatement())) {
            return null;
        }
        try {
            return (FindQuery) new QueryAnalyzer().createStatementBuilder(statement.getStatement()).create();
        } catch (JsonParseException | RuntimeException e) {
            throw new QueryParseException(e.getMessage(), e);
        }
    }

    void clearResults() {
        output.clear();
    }

    /** Runs the parsed script (or its explain) in the session, off the UI thread. */
    void executeStatement(ParsedScript script, boolean explain) {
        String text = script.getSource();
        if (explain) {
            text = text.trim().replaceAll(";+$", "") + ".explain()";
        }
        runScript(text);
    }

    /** Runs the last script again; nothing when none has run. */
    @Override
    public void refreshContent() {
        if (lastScript != null) runScript(lastScript);
    }

    @Override
    public void run() { runScript(editor.getEditorText()); }

    @Override
    public void runAtCursor() { runScript(editor.getStatementAtCaret().getText()); }

    @Override
    public void runSelection() { runScript(editor.getSelectionText()); }

    @Override
    public boolean canRun() { return canRunScript(); }

    @Override
    public boolean canRunSelection() { return !editor.getSelectionText().isEmpty(); }

    @Override
    public Config getConfig() { return () -> embedded; }

    /** The query preferences, which hold the warning before scripts with destructive actions. */
    @Override
    public Settings getSettings() {
        return () -> ProxySettings.openPreferencesPage(getShell(), PreferencePage.QUERY);
    }

    /**
     * After the run items: stopping and restarting the shell process, the editing entries of the
     * editor and the settings item.
     */
    @Override
    public void fillMenu(Menu menu) {
        MenuUtil.addSeparatorIfMissing(menu);
        MenuItem stop = new MenuItem(menu, SWT.PUSH);
        stop.setText("Stop Shell");
        stop.addSelectionListener(new ShellRestartListener(editor));
        MenuItem restart = new MenuItem(menu, SWT.PUSH);
        restart.setText("Restart Shell");
        restart.addSelectionListener(new RestartShellListener(editor));
        MenuItem code = new MenuItem(menu, SWT.PUSH);
        code.setText("Query Code");
        code.addSelectionListener(new QueryCodeTabListener(queryCode));
        MenuItem clear = new MenuItem(menu, SWT.PUSH);
        clear.setText("Clear Output");
        clear.addSelectionListener(new ShellResetListener(output));
        new MenuItem(menu, SWT.SEPARATOR);
        editor.getEditor().fillContextMenu(menu);
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem settings = new MenuItem(menu, SWT.PUSH);
        settings.setText("Settings...");
        settings.addSelectionListener(new ShellSettingsListener(this));
    }

    void applyStatement(ParsedScript script, boolean explain) {
        executeStatement(script, explain);
    }

    /**
     * Sends the text to the shell and shows each result it prints: documents in the output view,
     * anything else as text.
     */
    void runScript(String text) {
        if (!canRunScript()) {
            MessageDialogs.showError(getShell(), "IntelliShell", "The shell is not connected or is still running a command.");
            return;
        }
        lastScript = text;
        long seq = ++sequence;
        // Every script run is kept in the IntelliShell history (the "Script history" button).
        Bookmark run = new Bookmark(null, text, IntelliShellModel.typeId());
        run.setTimestamp(Instant.now());
        IntelliShellHistory.getInstance().add(run);
        // A script that cannot be read whole is reported, not sent: mongosh would read the
        // boundary line into its open statement and the run would never end.
        String errors = ScriptUtils.describeScriptErrors(text);
        if (!errors.isEmpty()) {
            output.showText(new ShellOutput(errors, session.getStatus()));
            return;
        }
        ShellCommand command = new ShellCommand(text, true);
        editor.runAsync(() -> {
            ShellOutput out = session.runCommand(command);
            List results = QueryResultParser.parseQuery(false, command, out, connection, MAX_RESULTS,
                    (title, message) -> WidgetUtils.runOnUiThread(this, () -> MessageDialogs.showError(getShell(), (String) title, (String) message)));
            WidgetUtils.runOnUiThread(this, () -> {
                if (seq != sequence || isDisposed()) return;
                showResults(out, results);
            });
        }, e -> WidgetUtils.runOnUiThread(this, () -> MessageDialogs.showError(getShell(), "IntelliShell", e.getMessage())));
    }

    private void showResults(ShellOutput out, List results) {
        Object last = null;
        for (Object r : results) {
            if (r instanceof ArrayResult || r instanceof CollectionResult) last = r;
        }
        if (last instanceof ArrayResult) output.showResult((ArrayResult) last);
        else if (last instanceof CollectionResult) output.showResultRaw((CollectionResult) last);
        else output.showText(out);
    }

    /** Stops the shell process; the command it runs ends with it, and the shell must be restarted. */
    void interruptShell() {
        session.interrupt();
    }

    /** Stops the shell process and starts a new one on the tab's connection and database. */
    void restartShell() {
        session.interrupt();
        editor.runAsync(() -> {
            ShellOutput started = startSession(connection);
            WidgetUtils.runOnUiThread(this, () -> output.showText(started));
        }, e -> MessageDialogs.showError(getShell(), "IntelliShell", e.getMessage()));
    }

    private ShellOutput startSession(Connection2 conn) throws Exception {
        String executable = conn.getShellSource() != null ? conn.getShellSource().locate() : null;
        return session.start(database, executable, new ConnectionLogger() {
            @Override
            public String getPrefix() { return "IntelliShell"; }
        });
    }

    private void closeSession() {
        try {
            session.close();
        } catch (IOException e) {
            Logger.warn(e, "Could not close the shell session");
        }
    }

    /** The first script for what the tab was opened on, or null for an empty editor. */
    private String initialScript(String name) {
        if (mode == null || name == null) return null;
        String quoted = "\"" + MongoSerializer.escape(name) + "\"";
        if (mode == ShellAction.COLLECTION_FIND) return "db.getCollection(" + quoted + ").find({})";
        if (mode == ShellAction.GET_USER) return "db.getUser(" + quoted + ")";
        if (mode == ShellAction.GET_ROLE) return "db.getRole(" + quoted + ", { showPrivileges: true })";
        return null;
    }

    /**
     * Starts the shell on the tab's connection; runs off the UI thread. The opening script is put
     * in the editor and run once the shell is connected.
     */
    public class Loader {

        public void load(Connection2 conn, String db, String activeName) throws Exception {
            loading = true;
            try {
                if (db != null) database = db;
                ShellOutput started = startSession(conn);
                String script = initialScript(activeName != null ? activeName : active);
                WidgetUtils.runOnUiThread(IntelliShellTab.this, () -> {
                    output.showText(started);
                    if (script != null) {
                        editor.loadText(script, false);
                        runScript(script);
                    }
                });
            } finally {
                loading = false;
            }
        }
    }
}
