/*
 * Builds an editor pane for shell scripts, with its tool bars, a status line, a hint area and a
 * side panel that shows either a visual query builder or an AI helper. The subclass supplies the
 * editor, its text and active region, and the file and tool item behaviour. Edits go to a
 * DelayedParser that parses the text 500 ms later and passes the result to its registered
 * listeners: ColumnInfo, onEditorChanged and the error count. The two side views share one
 * StackLayout and the open flags, and each toggle clears the other's flag. Tab state moves out
 * through saveSettings, back in through loadSettings, and restoreViews reopens a side view.
 */
package t3.eldanex.gui.intellishell;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuUtil;
import app.eldanex.gui.LoadQueryItem;
import t3.eldanex.gui.ai.helper.AiHelperPanel;
import t3.eldanex.gui.ai.helper.AiHelperSource;
import t3.eldanex.gui.scriptutil.ToolItemToggleUtils;
import t3.eldanex.gui.messages.MessageKey;
import t3.eldanex.gui.messages.MessageSink;
import t3.eldanex.gui.messages.MessageSinkImpl;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.bookmarks.TabStore;
import t3.eldanex.gui.recent.StoreKind;
import t3.eldanex.mongodb.completion.CompletionSessionBase;
import t3.eldanex.mongodb.completion.ContentAssistBase;
import t3.eldanex.mongodb.editor.layout.SplitWeights;
import t3.utils.DatabaseReference;
import t3.utils.FileFilter;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.ProcessTask;
import t3.utils.Resources2;
import app.utils.connman.Connection2;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.editor.assist.DelayedParser;
import t3.utils.editor.EditorContext;
import t3.utils.editor.assist.ErrorTracker;
import t3.utils.errors.QueryParseException;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.policy.OrgPolicy;
import t3.utils.querymanager.QueryFolderHelper;
import t3.utils.queries.saved.actions.QuerySaveAction;
import t3.utils.query.model.FindQuery;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.shell.parse.StatementInfo;
import t3.utils.shell.ShellStatus;
import t3.utils.completion.CommandAnalyzer;
import t3.utils.completion.CommandSource;
import t3.utils.properties.AppSettings;
import t3.utils.properties.ChangeListener;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.settings.stores.AiHelperSettings;
import t3.utils.scriptfile.ScriptSaveHelper;
import t3.utils.ad.settings.IntelliShellSettings;
import t3.utils.ad.settings.ShellSettings;
import t3.utils.ClipboardUtil;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.accel.ShortcutUtils;
import t3.utils.textedit.actions.CopyWholeQueryAction;
import t3.utils.textedit.actions.EditorAction;
import t3.utils.textedit.actions.PasteWholeQueryAction;
import t3.utils.toolbar.ToolBarRegistry;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.FileOpenDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.SashLayout;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * Subclasses provide the editor widget, its text, the active region, the save and file actions and
 * the extra tool items. The constructor calls several of these abstract methods, so an override
 * runs before the subclass's own field initializers have run.
 */
public abstract class IntelliShellPane extends Composite {

    /**
     * One registry shared by every pane; the load item uses it to list saved scripts and
     * bookmarks.
     */
    private static final ResourceRegistry store = ResourceRegistry.sharedStore;

    /**
     * The same tab object as shellController; most calls reach the tab through getHost().
     */
    private final IntelliShellTab host;
    /** Told when the editor gains the focus (through an EditorFocusForwarder). */
    final FocusListener focusListener = new EditorFocusListener(this);
    /** The tab whose shell process the pane's stop and restart items act on. */
    final IntelliShellTab shellController;
    /**
     * Passed to ParsedScript.parse for the editor text and for builder text that is run.
     * syncVisualQueryText counts the builder's statements with a non-strict parse instead.
     */
    private final boolean strict;

    /**
     * Created by the subclass's createEditor inside this constructor, and never replaced
     * afterwards.
     */
    final EditorContext editor;
    /**
     * topControl is the builder or the AI helper panel, whichever was opened last; it stays null
     * until one of them opens.
     */
    private final StackLayout stackLayout;
    /**
     * The stacked container inside sidePanel that holds both side views, so only the top control
     * is laid out.
     */
    private final Composite editorHolder;
    /**
     * Second child of the splitter, shown only while a side view is open, so the editor gets the
     * full width otherwise.
     */
    private final Composite sidePanel;
    /**
     * The run item plus whatever collectItems returned; updateRunItems enables or disables all of
     * them together.
     */
    private final List runToolItems = new ArrayList<>();

    /**
     * The display's system wait cursor, shown during suspend and resume and by focusEditorCursor.
     */
    private final Cursor waitCursor;
    /**
     * The text widget's cursor as it was at construction, restored after each wait cursor.
     */
    private final Cursor textCursor;

    /**
     * Its weights are what saveSettings stores and loadSettings restores.
     */
    final SashLayout splitter;

    /**
     * Removed before and re-added after resetEditorText clears the text, so the clear itself is
     * not reported.
     */
    private final IDocumentListener documentListener;

    /**
     * Keys of the hints now shown in the side view; showAcceleratorWith adds a key and
     * dismissMessage removes it.
     */
    private final Set activeAccelerators;

    /**
     * Receives each parse result and offers proposals only where canProposeFor allows.
     */
    private final ColumnInfo contentAssist;
    private final ErrorTracker errorChecker;
    /**
     * Parses the editor text after a 500 ms pause. The error tracker and ColumnInfo read its parse
     * result.
     */
    final DelayedParser proposalTimer;

    /**
     * Null when the visual builder feature is unlicensed or the tab is in task mode; every builder
     * call checks for null first.
     */
    private final SelectionSource visualQueryBuilder;
    /**
     * Null under the same two conditions for the AI helper feature.
     */
    final AiHelperPanel aiHelperPanel;

    /**
     * Scoped preference store; the constructor reads the initial split weights from it.
     */
    final ManagedPropertyStore settings = DefaultStoreHolder.getDefault().scoped("IntelliShellQB");

    /**
     * Items whose text ToolItemTextCollapser may drop when the tool bars run out of width; only
     * the query assist item is added here.
     */
    public List toolItemList = new ArrayList<>();
    ToolBar mainToolBar;
    private MessageSink sideView;
    /**
     * Syncs the status line's auto-suggest toggle with autoProposals; initAssistant creates it,
     * and it is run again after each change.
     */
    private Runnable proposalRefresher;
    /**
     * Null in task mode, so the accelerator and the enable and disable methods check it first.
     */
    ToolItem queryAssistItem;

    private ToolItem visualBuilderItem;
    private ToolItem aiHelperItem;

    /**
     * Set by loadSettings when a view was open when the tab was saved; restoreViews opens it later
     * and clears the flag.
     */
    private boolean restoreQueryBuilder, restoreAiHelper;
    /**
     * Only toggleVisualQueryBuilder sets it true, and only when the builder exists, so a true
     * value implies a non-null builder.
     */
    boolean queryBuilderOpen;
    private boolean aiHelperOpen;
    /**
     * Starts from the application's editor settings and is then kept per tab by saveSettings and
     * loadSettings.
     */
    private boolean autoProposals;
    /**
     * Stops suspendUpdates and resumeUpdates from repeating their work when called twice in a row.
     */
    private boolean updatesSuspended;

    /**
     * While true, the editor's key and traverse listeners let every key through without trying a
     * shortcut.
     */
    boolean ignoreKeys;

    private String pendingScript;
    /**
     * Syncs the query assist item's selection with the host's flag; null in task mode.
     */
    private Runnable queryAssistRefresher;
    private ToolItem newScriptItem;

    ToolItem saveItem;
    private ToolItem historyItem;

    /**
     * The processor that setContentAssist last reused or installed; toggleAutoProposals and
     * loadSettings push the auto activation status into it.
     */
    private ContentAssistBase proposalProcessor;

    /**
     * Holds the error text, the auto-suggest toggle and the help link. It lives under the editor
     * and is checked for disposal before use.
     */
    private EditorToolbar statusLine;
    private ToolBar secondaryToolBar;

    /**
     * Registers the main bar's items under fixed string ids.
     */
    ToolBarRegistry buttonIds = new ToolBarRegistry();

    /**
     * Build order matters. Tool bars come first, then the hint area, splitter and editor, then
     * shortcuts and the parser. The document listener must exist before resetEditorText, and the
     * side panel is built last. Later steps read fields set by the earlier ones.
     */
    IntelliShellPane(Composite  parent, IntelliShellTab host, boolean strict, int style) {
        super(parent, style);
        this.host = host;
        this.shellController = host;
        this.strict = strict;
        this.activeAccelerators = new HashSet<>();
        // Read before the tool bars are built, so anything built from it sees the stored value.
        autoProposals = AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled();
        setLayout(LayoutBuilder.grid().build());

        // The tool bars go into the host window's composite, not into this pane. Nothing they
        // reach may use the editor, which does not exist yet. disableQueryAssist returns at once
        // here because queryAssistItem is still null.
        createToolBar(host.getWindow().getParentComposite());
        // Created before the splitter, so the hint area is the pane's first grid row and sits
        // above the editor.
        createSideView(this);

        splitter = new SashLayout(this, SWT.HORIZONTAL);
        splitter.setLayout(LayoutBuilder.fill().build());
        splitter.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

        // The one-pixel margins leave room for the border that the paint listener draws round the
        // editor and status line.
        Composite editorArea = new Composite(splitter, SWT.NONE);
        editorArea.setLayout(LayoutBuilder.grid().margins(1, 1, 1, 1).build());
        editorArea.setLayout(LayoutBuilder.gridNoMargins().spacing( 0, 0).margins(1, 1, 1, 1).build());
        editorArea.addPaintListener(event -> WidgetUtils.paintBorder(event.gc, editorArea));
        editor = createEditor(editorArea);
        editor.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

        // Placed in the same bordered area as the editor, so it sits directly below the editor's
        // text.
        statusLine = new EditorToolbar(editorArea, editor, 0x0f);

        // The viewer is cast to SourceViewer so its text widget and content assistant facade can
        // be reached.
        final SourceViewer viewer = (SourceViewer) editor.getSourceViewer();

        // Built after createEditor, because registration reads the editor's own edit actions.
        final ShortcutTable shortcuts = createAccelerators();
        viewer.getTextWidget().addVerifyKeyListener(event -> {
            // A key that triggers a shortcut is consumed by clearing doit, so the text widget does
            // not also insert it. Keys already vetoed by another listener are left alone.
            if (ignoreKeys || !event.doit || !shortcuts.tryTrigger(event.keyCode, event.stateMask)) return;

            event.doit = false;
        });
        viewer.getTextWidget().addTraverseListener(event -> {
            // Keys the table marks as blocking traversal, such as a bound Tab, keep the focus in
            // the editor instead of moving it to the next control.
            if (ignoreKeys || !event.doit || !shortcuts.blocksTraverse(event.keyCode, event.stateMask)) return;

            event.doit = false;
        });

        // Reads the text through the subclass's getEditorText and parses it with this pane's
        // strictness after 500 ms of quiet; it is disposed together with the editor.
        proposalTimer = new DelayedParser(this::getEditorText, s -> ParsedScript.parse(s, strict), 500);
        editor.addDisposeListener(event -> proposalTimer.dispose());

        // Both the error tracker and ColumnInfo read the same parser and the same active region,
        // so errors and proposals refer to the same statement.
        errorChecker = new ErrorTracker(proposalTimer, this::getActiveRegion);
        contentAssist = new ColumnInfo(proposalTimer, this::getActiveRegion, this::canProposeFor);
        proposalTimer.addListener(contentAssist::onParsed);
        proposalTimer.addListener(this::onEditorChanged);
        // A new parse result also refreshes the error count on the status line.
        proposalTimer.addListener(this::updateErrorCount);

        // Must exist before resetEditorText, which removes it and adds it again around the clear.
        documentListener = createDocumentListener();
        // errorChecker and contentAssist are already assigned here, so both are bound to the
        // editor's fresh document.
        resetEditorText();

        sidePanel = new Composite(splitter, SWT.NONE);
        // A ten-pixel left margin separates the side views from the editor area.
        sidePanel.setLayout(LayoutBuilder.gridNoMargins().margins(10, 0, 0,0).build());
        sidePanel.setLayoutData(GridDataBuilder.createFilled().align(GridData.FILL, GridData.FILL).grab(true, true).build());

        editorHolder = new Composite(sidePanel, 0);
        editorHolder.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

        stackLayout = new StackLayout();
        editorHolder.setLayout(stackLayout);

        // Text the helper produces replaces the editor's text through editor::setText, and its own
        // close action runs toggleAiHelper.
        if (LicenseChecker.isFeatureEnabled(LicenseFeature.AI_HELPER) && !host.isTaskMode()) {
            aiHelperPanel = AiHelperPanel.create(editorHolder, editor::setText, this::toggleAiHelper, host.getWindow());
            aiHelperPanel.setVisible(false);
        } else aiHelperPanel = null;

        if (LicenseChecker.isFeatureEnabled(LicenseFeature.VISUAL_QUERY_BUILDER) && !host.isTaskMode()) {
            // The builder takes commands from the host. Its apply action runs applyVisualQuery,
            // and both change callbacks write its text back into the editor through
            // syncVisualQueryText.
            visualQueryBuilder = SelectionSource.create(editorHolder, host::getCommandSource,
                    this::applyVisualQuery,
                    s-> syncVisualQueryText(), s -> syncVisualQueryText(),
                    this::toggleVisualQueryBuilder);
            visualQueryBuilder.setVisible(false);
            new ShortcutTable().bindingFor(ActionIds.MAIN_MENU_COLLECTION_TOGGLE_VQB).setAction(this::toggleVisualQueryBuilder);
            // The editor's shortcut table is attached to the builder as well, so the same
            // shortcuts fire while the builder has the focus.
            KeyListeners.attach(visualQueryBuilder, shortcuts);
            visualQueryBuilder.addControlListener(new VisualBuilderControlListener(this));
        } else
            visualQueryBuilder = null;
        // Both side views start hidden with no top control; the toggles set the top control when a
        // view opens.
        sidePanel.setVisible(false);
        stackLayout.topControl = null;

        // Installs a fresh content assist processor and applies the tab width before any text is
        // typed.
        refreshEditorSettings();

        AppSettings appSettings = AppSettings.getInstance();
        ChangeListener settingsListener = list -> {
            // Only a change to the tab width rebuilds the editor settings; other setting keys are
            // ignored here.
            if (list.contains("editorTabWidth"))
                refreshEditorSettings();
        };
        appSettings.addListener(settingsListener);
        // The listener is removed on dispose, so the application-wide settings do not keep calling
        // a dead pane.
        addDisposeListener(event -> appSettings.removeListener(settingsListener));

        // Default split of 60 to 40 between editor and side panel, unless the scoped store holds
        // other weights.
        splitter.setWeights(SplitWeights.computeWeights(settings, 60, 40));
        viewer.getTextWidget().addFocusListener(new EditorFocusForwarder(this));
        textCursor = viewer.getTextWidget().getCursor();
        waitCursor = editor.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);

        refreshStatus();
        // Resizing the parent composite makes the hint area lay out its messages again.
        parent.addListener(SWT.Resize, event -> sideView.refresh());
    }

    protected DelayedParser getProposalTimer() { return proposalTimer; }

    /**
     * When the builder is open it takes the focus instead of the editor. A disposed editor returns
     * false without trying.
     */
    public boolean focusEditor() {
        if (queryBuilderOpen)
            return visualQueryBuilder.setFocus();
        else {
            EditorContext editorContext = getEditor();
            if (WidgetUtils.isDisposed(editorContext)) return false;
            return editorContext.setFocus();
        }
    }

    /**
     * Wires the status line's auto-suggest toggle and help link, then shows the current error
     * count.
     */
    private void refreshStatus() {
        initAssistant();
        addShellMethodsLink();
        updateErrorCount();
    }

    /**
     * A count of 3 shows "3 errors" flagged as an error; 0 shows "No errors" unflagged. Nothing
     * happens once the status line is disposed.
     */
    private void updateErrorCount() {
        if (WidgetUtils.isAlive(statusLine)) {
            int count = errorChecker.getErrorCount();
            String errorText = count > 0 ? count + " errors" : "No errors";
            statusLine.setErrorText(errorText, count > 0);
        }
    }

    /**
     * Proposals for a statement need all three: query assist on, a supported host, and the host's
     * approval of that statement.
     */
    private Boolean canProposeFor(StatementInfo statement) {
        IntelliShellTab shellHost = getHost();
        return shellHost.isQueryAssistEnabled() && shellHost.isSupported() && shellHost.canAssist(statement);
    }

    /* package */ EditorContext getEditor() { return this.editor; }

    /* package */ String getPendingScript() { return pendingScript; }

    /* package */ void setPendingScript(String script) { pendingScript = script; }

    /* package */ IntelliShellTab getHost() { return host; }

    /**
     * Runs after each parse and after the side view and auto-proposal toggles.
     */
    protected abstract void onEditorChanged();

    /**
     * The text the parser works on and that the copy-whole-query shortcut copies.
     */
    protected abstract String getEditorText();

    /**
     * May return null; each caller here then skips its work or, for the content assist offset,
     * uses 0.
     */
    protected abstract IRegion getActiveRegion();

    /**
     * Called from the superclass constructor, before the subclass's own field initializers have
     * run.
     */
    protected abstract EditorContext createEditor(Composite parent);

    /**
     * A null result leaves the content assist without a completion session.
     */
    protected abstract CommandAnalyzer getFeatureKind();

    protected void onBeforeUpdate() {}

    /**
     * The hook runs first, then assist is paused so no proposals are offered while the host runs
     * the statement; resumeAssist is the counterpart.
     */
    public void applyQuery(ParsedScript script, boolean explain) {
        onBeforeUpdate();
        pauseAssist();
        getHost().executeStatement(script, explain);
    }

    public void applyCurrentQuery(boolean explain) {
        applyQuery(getQuery(), explain);
    }

    /**
     * Redraw stays off while the text is cleared and the trackers are rebound, and the finally
     * block turns it back on even if the reset throws.
     */
    void updateWithoutRedraw() {
        editor.getSourceViewer().setRedraw(false);
        try {
            resetEditorText();
        } finally {
            editor.getSourceViewer().setRedraw(true);
        }
    }

    void enableControls() {
        mainToolBar.setEnabled(true);
        statusLine.setEnabled(true);
    }

    /**
     * The toggle action reads autoProposals each time it runs, so calling proposalRefresher later
     * is enough to resync the item.
     */
    void initAssistant() {
        if (WidgetUtils.isAlive(statusLine)) {
            statusLine.setAutoSuggestTooltip("Use IntelliShell to auto-suggest hints as you type");
            proposalRefresher = ToolItemToggleUtils.createToggleAction(statusLine.getAutoSuggestItem(),
                    () -> autoProposals);
            proposalRefresher.run();

            statusLine.addAutoSuggestListener(SWT.Selection, event -> toggleAutoProposals());
        }
    }

    void pauseAssist() {
        if (contentAssist != null) contentAssist.pause();
    }

    void resumeAssist() {
        if (contentAssist != null) contentAssist.resume();
    }

    /**
     * The status line's auto-suggest toggle is selected when auto activation is off; skipped when
     * the status line is disposed.
     */
    void syncAutoSuggest() {
        if (!WidgetUtils.isDisposed(statusLine))
            statusLine.getAutoSuggestItem().setSelection(!getHost().isAutoActivation());
    }

    /**
     * The wait cursor shows while the editor and trackers are rebound. updatesSuspended is already
     * false here, so refreshEditorSettings builds the new processor with a real completion
     * session.
     */
    void resumeUpdates() {
        if (!updatesSuspended) return;
        updatesSuspended = false;
        editor.setCursor(waitCursor);
        try {
            editor.resume();
            contentAssist.bind(editor);
            errorChecker.bind(editor);
            refreshEditorSettings();
            proposalTimer.resume();
        } finally {
            editor.setCursor(textCursor);
        }
    }

    /**
     * The flag is set first, so refreshEditorSettings here installs a processor with a null
     * session. The finally block puts the text cursor back even if unbinding throws.
     */
    void suspendUpdates() {
        if (updatesSuspended) return;
        updatesSuspended = true;
        editor.setCursor(waitCursor);
        try {
            editor.suspend();
            contentAssist.unbind();
            errorChecker.unbind();
            refreshEditorSettings();
            proposalTimer.suspend();
        } finally {
            editor.setCursor(textCursor);
        }
    }

    /**
     * The parser's result cast to ParsedScript; applyCurrentQuery and findStatementAtCaret read
     * it.
     */
    ParsedScript getQuery() { return (ParsedScript) proposalTimer.getParsed(); }

    /**
     * Prefers the parser's last parsed script and falls back to getQuery only when that is null.
     */
    ParsedScript getQueryOrDefault() {
        ParsedScript script = (ParsedScript) proposalTimer.getLastParsed();
        if (script == null) script = getQuery();
        return script;
    }

    void dismissMessage(MessageKey key) {
        sideView.dismiss(key);
        activeAccelerators.remove(key);
    }

    boolean hasAccelerator(MessageKey key) {
        return activeAccelerators.contains(key);
    }

    void showAccelerator(MessageKey key, String hint) {
        showAcceleratorWith(key, hint, false);
    }

    /**
     * Redraw stays off while an existing hint with the same key is dismissed and the new one is
     * added, so a key never shows twice and nothing flickers. The refresh runs after redraw is
     * back on.
     */
    void showAcceleratorWith(MessageKey key, String hint, boolean dismissible) {
        setRedraw(false);
        try {
            sideView.dismiss(key);
            if (dismissible)
                sideView.showHintDismissible(key, hint);
            else
                sideView.showHint(key, hint);

            activeAccelerators.add(key);
        } finally {
            setRedraw(true);
            sideView.refresh();
        }
    }

    void focusEditorCursor() { editor.getSourceViewer().getTextWidget().setCursor(waitCursor); }

    void restoreEditorCursor() { editor.getSourceViewer().getTextWidget().setCursor(textCursor); }

    /**
     * Saving follows isEditable, which subclasses may override; the default allows it.
     */
    public boolean isSaveAllowed() { return isEditable(); }

    public boolean isEditable() { return true; }

    /* package */ final void createNewScript() {
        if (!host.isBusy() || isSaveAllowed())
            host.newScript();
    }

    /**
     * An oversized file is refused with an error dialog. A file whose detected type is flagged in
     * the pair's first value needs confirmation; the second value is the type name shown to the
     * user.
     */
    private boolean checkFileSupported(File file) {
        if (ScriptSaveHelper.isTooLarge(file)) {
            MessageDialog.openError(getShell(), "Unsupported file",
                    "The selected file is bigger than 20MB and could not be opened. Please select another file.");
            return false;
        }

        Pair pair = ScriptSaveHelper.detectFileType(file);
        if ((Boolean) pair.getFirst()) {
            return MessageDialogs.confirm(getShell(), "Unsupported file",
                    "The selected file is of file type '%s' and might not be supported. Do you still want to open it?"
                    .formatted(pair.getSecond()));
        }
        return true;
    }

    /* package */ boolean promptOpenScript() {
        // In task mode the script-task license is checked first, and a failed check ends here with
        // false.
        if (host.isTaskMode() && !LicenseChecker.checkFeature(
                getShell(), LicenseFeature.INTELLISHELL_SCRIPT_TASK))
            return false;
        // The dialog opens only when the host is idle, in task mode, or editable. A cancelled
        // dialog yields a null file and the method returns false.
        if (!host.isBusy() || host.isTaskMode() || isEditable()) {
            File file = ((FileOpenDialog) new FileOpenDialog(getShell(), "Select Script File")
                    .addFilters(FileFilter.SCRIPT_FILES, FileFilter.ALL_FILES))
                    .open();

            if (file != null) {
                if (!checkFileSupported(file))
                    return false;

                // The window's file operations are prepared before the load, and success means
                // loadFile returned a non-null result.
                getHost().getWindow().getFileOperations().prepareForLoad();
                return host.loadFile(file) != null;
            }
        }
        return false;
    }

    /* package */ String getOpenScriptLabel() { return "Open Script"; }

    protected abstract boolean saveFile();

    protected abstract String getSaveFileName();

    protected abstract boolean saveFileAs();

    protected abstract String getFileName();

    /* package */ boolean writeFile(File file, String text) {
        try {
            FileUtils.writeStringToFile(file, text, "UTF-8");
            return true;
        } catch (IOException e) {
            getDisplay().syncExec(()-> showSaveError(file, e));
            return false;
        }
    }

    private void showSaveError(File file, IOException e) {
        MessageDialog.openError(getShell(), "Error Saving File", "Could not save file '" + file.getName() + "':\n\n" + e.getMessage());
    }

    /**
     * Hook that the side view's action listener calls; the default does nothing.
     */
    void onTextChanged(String action) {}

    protected abstract void addToolBarItems(ToolBar bar);

    protected abstract void decorateItem(ToolItem item);

    protected abstract void linkMenuItems(MenuItem save, MenuItem load);

    protected abstract void styleItem(ToolItem item);

    /**
     * Each abstract tool bar hook is called while the constructor is still building the bars.
     */
    abstract void setScriptMode(String s);

    protected abstract void configureItem(ToolItem item);

    protected abstract List collectItems(ToolBar bar);

    /**
     * Called only in task mode, and only after a file was actually loaded.
     */
    void onFileOpened() {}

    /* package */ void refreshQueryAssist() {
        if (null == queryAssistRefresher) return;
        queryAssistRefresher.run();
    }

    private ShortcutTable createAccelerators() {
        ShortcutTable shortcuts = new ShortcutTable();
        registerAccelerators(shortcuts);
        return shortcuts;
    }

    /* package */ void registerAccelerators(ShortcutTable shortcuts) {
        // Task mode gets neither the query assist toggle nor the new-script shortcut; the builder,
        // AI helper, clear-results and edit shortcuts are bound in both modes.
        if (null != host && !host.isTaskMode()) {
            shortcuts.bindingFor(ActionIds.INTELLISHELL_TOGGLE_QUERY_ASSIST).setAction(() -> {
                // The shortcut acts on the tool item's current selection and does nothing when the
                // item was never created.
                if (queryAssistItem == null) return;
                setQueryAssist(queryAssistItem.getSelection());
            });

            shortcuts.bindingFor(ActionIds.INTELLISHELL_NEW_SCRIPT).setAction(this::createNewScript);
        }

        shortcuts.bindingFor(ActionIds.MAIN_MENU_COLLECTION_TOGGLE_VQB).setAction(this::toggleVisualQueryBuilder);

        shortcuts.bindingFor(ActionIds.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER).setAction(this::toggleAiHelper);

        shortcuts.bindingFor(ActionIds.INTELLISHELL_CLEAR_RESULT_VIEW).setAction(()-> getHost().clearResults());

        // The editing commands of the text, and the whole script copied or replaced as one query.
        List<EditorAction> actions = new ArrayList<>(editor.getEditorActions());
        actions.add(new CopyWholeQueryAction(() -> ClipboardUtil.copyText(getEditorText())));
        actions.add(new PasteWholeQueryAction(() -> {
            String text = ClipboardUtil.getText();
            // A null clipboard leaves the document unchanged; otherwise the whole text is
            // replaced.
            if (text != null) editor.getDocument().set(text);
        }));
        for (EditorAction action : actions) {
            shortcuts.bindingFor(action.getCommandId()).setAction(action::run);
        }
    }

    /**
     * While updates are suspended the session is null. With status true, an existing
     * ContentAssistBase gets the new session; with false, a new ShellContentAssist is built and
     * installed in the editor.
     */
    public void setContentAssist(boolean status) {
        CompletionSessionBase session;
        if (updatesSuspended) {
            session = null;
        } else {
            session = createProposalContext();
        }
        IContentAssistProcessor processor = editor.getContentAssistProcessor();
        if (status) {
            if (processor instanceof ContentAssistBase) {
                proposalProcessor = (ContentAssistBase) processor;
                proposalProcessor.setSession(session);
            }
        } else {
            proposalProcessor = createContentAssist(session);
            editor.setContentAssist(proposalProcessor);
        }
        addCompletionListener();
    }

    /* package */ void refreshEditorSettings() {
        setContentAssist(false);

        IUndoManager undoManager = editor.getSourceViewer().getUndoManager();

        int tabWidth = ShellSettings.getInstance().getTabWidth();
        editor.setTabWidth(tabWidth);
        if (visualQueryBuilder != null)
            visualQueryBuilder.setTabWidth(tabWidth);
        undoManager.connect(editor.getSourceViewer());
        editor.getSourceViewer().setUndoManager(undoManager);
        editor.refresh();
    }

    /**
     * Main bar order: run, separator, new, spacer, load, save, history, separator, query assist,
     * separator, view switcher. Then the secondary bar and the text collapser follow.
     */
    private void createToolBar(Composite  parent) {
        mainToolBar = (ToolBar) WidgetFactory2.TOOL_BAR.createToolBar(parent);
        mainToolBar.setLayoutData(GridDataBuilder.createFilled().align(SWT.BEGINNING, 16777216).grab(true, false).build());
        // The free space between the tool bars; once it is used up the main items lose their texts.
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.createFilled().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        disableQueryAssist();

        createRunItem();

        WidgetUtils.addSeparator(mainToolBar);

        createNewItem();

        WidgetUtils.addSpacer(mainToolBar, 4);

        // True when saved queries and history are licensed; it picks the save label, the history
        // item and the menu contents.
        boolean a = LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY);
        // The pop-up belongs to the shell, so it is disposed together with this pane.
        final Menu menu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> {
            menu.dispose();
        });

        WidgetUtils.attachMenu(mainToolBar, menu);
        // In task mode the menu stays attached but disabled.
        if (host.isTaskMode())
            menu.setEnabled(false);
        menu.addMenuListener(new MenuShowListener(this, menu, a));

        // Loading offers a saved script, a file, or a bookmark opened in the window.
        ToolItem item = new LoadQueryItem(mainToolBar, store, this::loadScript, this::openFileAction, bookmark -> getHost().getWindow().openBookmark(bookmark, true), "script").getLoadItem();
        buttonIds.register(item, "IS_TOOLBAR_BUTTON_LOAD");

        if (!host.isTaskMode()) {
            saveItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
            saveItem.setText(a ? "Save script" : "Save file");
            saveItem.setImage(IconRegistry2.getIcon(IconKey.Save));
            // The drop-down save item shares the pop-up menu with the tool bar.
            saveItem.addSelectionListener(new SaveSelectionListener(this, menu));
            ShortcutUtils.setToolTip(saveItem, "Save the current script", ActionIds.MAIN_MENU_QUERY_SAVE_QUERY);
            WidgetUtils.addSpacer(mainToolBar, 4);

            buttonIds.register(saveItem, "IS_TOOLBAR_BUTTON_SAVE");
        }

        if (a) {
            historyItem = new ToolItem(mainToolBar, SWT.PUSH);
            historyItem.setImage(IconRegistry2.getIcon(IconKey.History));
            historyItem.setText("Script history");
            historyItem.setToolTipText("Search script history");
            historyItem.addSelectionListener(new HistorySelectionListener(this));
            buttonIds.register(historyItem, "IS_TOOLBAR_BUTTON_SCRIPT_HISTORY");
        }
        if (!host.isTaskMode()) {
            WidgetUtils.addSeparator(mainToolBar);
            queryAssistItem = new ToolItem(mainToolBar, SWT.CHECK);
            queryAssistItem.setText("Enable Query Assist");
            // Its long text is the one given up when the tool bars run out of room.
            toolItemList.add(queryAssistItem);
            ShortcutUtils.bindToolTip(queryAssistItem, "Elevate simple shell queries and run them as powerful " + LicenseChecker.getProductName() + " queries",
                    ActionIds.INTELLISHELL_TOGGLE_QUERY_ASSIST, "\n \n" +
                            "Simple queries are find and aggregate queries that would create a cursor on the shell:\n \n" +
                            "> db.collection.find( ... )\n" +
                            "> db.collection.find( ... ).sort( ... )\n" +
                            "> db.collection.find( ... ).sort( ... ).skip( ... ) etc.\n" +
                            "> db.collection.aggregate( ... ) etc.\n \n" +
                            "A query will not be elevated if its result is being consumed:\n \n" +
                            "> db.collection.find( ... ).count()\n" +
                            "> db.collection.find( ... ).explain()\n" +
                            "> db.collection.find( ... ).forEach(document => ... ) etc.\n");
            queryAssistItem.setImage(IconRegistry2.getIcon(IconKey.Wand));
            // The item's selection follows the host's query assist flag each time the refresher
            // runs.
            queryAssistRefresher = ToolItemToggleUtils.createToggleAction(queryAssistItem, () -> getHost().isQueryAssistEnabled());
            queryAssistRefresher.run();
            queryAssistItem.addSelectionListener(new PropertyFormat(this));
            buttonIds.register(queryAssistItem, "IS_TOOLBAR_BUTTON_ENABLE_QUERY_ASSIST");
        } else {
            queryAssistItem = null;
            queryAssistRefresher = null;
        }

        WidgetUtils.addSeparator(mainToolBar);

        if (getHost() != null) {
            ToolItem vs = getHost().getWindow().createViewSwitcher(mainToolBar);
            buttonIds.register(vs, "IS_TOOLBAR_BUTTON_CHANGE_VIEW");
        }
        createSecondaryToolBar(parent);
        // The collapser watches the parent's resizes and hides texts of the listed items using the
        // spacer.
        parent.addControlListener(new ToolItemTextCollapser(this, toolItemList, spacer, parent, 120));
    }

    /**
     * The AI helper and builder items live on their own bar with their own registry, each behind
     * the same license and task-mode check as its panel.
     */
    private void createSecondaryToolBar(Composite  parent) {
        secondaryToolBar = (ToolBar) WidgetFactory2.TOOL_BAR.createToolBar(parent);
        ToolBarRegistry registry = new ToolBarRegistry(secondaryToolBar);
        secondaryToolBar.setLayoutData(GridDataBuilder.createFilled()
                .align(SWT.FILL, 16777216).grab(false, false).build());
        if (LicenseChecker.isFeatureEnabled(LicenseFeature.AI_HELPER) && !host.isTaskMode()) {
            aiHelperItem = createAiHelperItem(secondaryToolBar);
            registry.register(aiHelperItem, "IS_TOOLBAR_BUTTON_AI_HELPER");
        }
        if (LicenseChecker.isFeatureEnabled(LicenseFeature.VISUAL_QUERY_BUILDER) && !host.isTaskMode()) {
            visualBuilderItem = SelectionSource.createToolItem(secondaryToolBar, this);
            registry.register(visualBuilderItem, "IS_TOOLBAR_BUTTON_VISUAL_QUERY_BUILDER");
        }
    }

    private void createNewItem() {
        if (!host.isTaskMode()) {
            newScriptItem = new ToolItem(mainToolBar, SWT.PUSH);
            newScriptItem.setText("New");
            newScriptItem.setImage(IconRegistry2.getIcon(IconKey.DocumentAdd));
            ShortcutUtils.setToolTip(newScriptItem, "New script", ActionIds.INTELLISHELL_NEW_SCRIPT);
            newScriptItem.addSelectionListener(new NewScriptSelectionListener(this));
            buttonIds.register(newScriptItem, "IS_TOOLBAR_BUTTON_NEW");
        }
    }

    /**
     * The run icon differs in task mode; configureItem sets the rest, and collectItems may add
     * more items that are enabled together with it.
     */
    private void createRunItem() {
        ToolItem item = new ToolItem(mainToolBar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(host.isTaskMode() ? IconKey.RunRawShell : IconKey.Run));

        configureItem(item);

        runToolItems.add(item);
        runToolItems.addAll(collectItems(mainToolBar));

        buttonIds.register(item, "IS_TOOLBAR_BUTTON_RUN_ENTIRE_SCRIPT");
    }

    protected ToolBar getSecondaryToolBar() { return secondaryToolBar; }

    protected ToolItem getVisualBuilderItem() { return visualBuilderItem; }

    protected ToolItem getAiHelperItem() { return aiHelperItem; }

    protected ToolBar getMainToolBar() { return mainToolBar; }

    /* package */ final void setQueryAssist(boolean enabled) {
        if (enabled && confirmDisableQueryAssist())
            UsageTracker.INSTANCE.logDisabledQueryAssist();
        else if (enabled)
            enabled = false;
        else
            UsageTracker.INSTANCE.logEnabledQueryAssist();

        queryAssistItem.setSelection(!enabled);
        host.setAssistEnabled(!enabled);
    }

    /**
     * Returns true only when the user picks the "Yes" button in the dialog.
     */
    private boolean confirmDisableQueryAssist() {
        return MessageDialogs.confirmWithLabel(getShell(), "Disable Query Assist",
                "You are disabling an essential feature of QueryDesk which enables features such as paginated result views, " +
                        "and adding, removing and editing of documents.\n\n" +
                        "Are you really sure that you would like to disable it?", "Yes");
    }

    /**
     * The icon follows the AI helper setting, now and on each change. In an organization with
     * restrictions the item is disabled and explains why.
     */
    private ToolItem createAiHelperItem(ToolBar bar) {
        ToolItem item = new ToolItem(bar, SWT.CHECK);
        AiHelperSettings aiSettings = AiHelperSettings.getInstance();
        item.setImage(aiSettings.isAiHelperEnabled()
                ? IconRegistry2.getIcon(IconKey.AiHelper)
                : IconRegistry2.getIcon(IconKey.AiHelperDisabled));
        item.setText("AI Helper");

        item.addSelectionListener(new AiHelperSelectionListener(this));

        if (OrgPolicy.isOrgRestricted()) {
            item.setEnabled(false);
            item.setToolTipText("AI Helper has been disabled in your organization.");
        } else {
            ShortcutUtils.setToolTip(item, "Toggle AI Helper", ActionIds.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER);
        }

        AiHelperSettings.getInstance().addListener("aiHelperEnabled", event -> {
            try {
                // A change arriving after the item is disposed is ignored; any exception is logged
                // so it does not escape the settings listener.
                if (!WidgetUtils.isDisposed(item))
                    item.setImage(aiSettings.isAiHelperEnabled()
                            ? IconRegistry2.getIcon(IconKey.AiHelper)
                            : IconRegistry2.getIcon(IconKey.AiHelperDisabled));
            } catch (Exception e) {
                Logger.error("Exception during execution of property change listener of AISettingsStore");
                Logger.error(e);
            }
        }, this);

        return item;
    }

    private void addLoadScriptMenu(Menu menu) {
        // Without the saved queries license the load menu has only the file entry.
        if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) return;

        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setImage(IconRegistry2.getIcon(IconKey.Open));
        item.setText("&Load script");
        item.addListener(SWT.Selection, event -> loadScript());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    private void loadScript() { getHost().getWindow().openLoadDialog(); }

    private void addLoadFileMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Load file");
        item.setImage(IconRegistry2.getIcon(IconKey.OpenFile));
        item.addListener(SWT.Selection, event -> openFileAction());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * In task mode the hook runs only after a file was really loaded.
     */
    private void openFileAction() {
        boolean loaded = promptOpenScript();
        if (host.isTaskMode() && loaded)
            onFileOpened();
    }

    private void addSaveScriptMenu(Menu menu) {
        if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY))
            return;
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save script");
        item.setImage(IconRegistry2.getIcon(IconKey.Save));
        item.addListener(SWT.Selection, event -> saveScript());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_QUERY_SAVE_QUERY);
        item.setEnabled(!host.isTaskMode());
    }

    /**
     * Unlicensed saves return false at once; otherwise this acts as the save button.
     */
    public boolean saveScript() {
        if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) return false;
        return saveScriptWith(QuerySaveAction.QUERY_SAVE_BUTTON);
    }

    public boolean saveScriptWith(QuerySaveAction action) {
        ShellWindow window = host.getWindow();
        BookmarkEntry current = window.getCurrentEntry();
        BookmarkEntry selected = (BookmarkEntry) window.getSelectedEntry();

        // Nothing to save without a current entry.
        if (current == null) return false;

        // A dirty selected entry asks what to do: cancel saves nothing, SAVE replaces the selected
        // entry with the current one, and any other choice saves the current one as a new entry.
        if (window.isEntryDirty(selected)) {
            boolean saved;
            switch (QueryFolderHelper.chooseSaveAction(getShell(), selected.getOwner(), BookmarkEntry.getSaveOptions())) {
                case CANCEL -> saved = false;
                case SAVE -> saved = getHost().getWindow().replaceEntry(selected, current, action);
                default -> saved = getHost().getWindow().saveEntry(current, false, action);
            }
            return saved;
        }
        return getHost().getWindow().saveEntry(current, false, action);
    }

    /* package */ final void addSaveScriptAsMenu(Menu menu) {
        if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY))
            return;
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save script as");
        item.setImage(IconRegistry2.getIcon(IconKey.SaveAs));
        item.addListener(SWT.Selection, event -> saveScriptAs());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_QUERY_SAVE_QUERY_AS);
        item.setEnabled(!host.isTaskMode());
    }

    /**
     * A dirty selected entry lends its folder and name to the current one before saving. The
     * second argument tells saveEntry whether a selection exists.
     */
    public boolean saveScriptAs() {
        if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) return false;

        ShellWindow window = host.getWindow();
        BookmarkEntry current = window.getCurrentEntry();
        BookmarkEntry selected = (BookmarkEntry) window.getSelectedEntry();

        if (current == null) return false;

        if (window.isEntryDirty(selected)) {
            current.setFolderId(selected.getFolderId());
            current.setName(selected.getName());
        }
        return getHost().getWindow().saveEntry(current, selected != null,
                    QuerySaveAction.QUERY_SAVE_AS_BUTTON);
    }

    /* package */ final void addSaveFileMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save file");
        item.setImage(IconRegistry2.getIcon(IconKey.SaveAsFile));
        item.addListener(SWT.Selection, event -> saveFile());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_FILE_SAVE_FILE);
        item.setEnabled(!host.isTaskMode());
    }

    /* package */ final void addSaveFileAsMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save file as");
        item.setImage(IconRegistry2.getIcon(IconKey.SaveAsFile));
        item.addListener(SWT.Selection, event -> saveFileAs());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_FILE_SAVE_FILE_AS);
        item.setEnabled(!host.isTaskMode());
    }

    /**
     * Saves the active document tab when its content is a ProcessTask; the item is enabled only in
     * task mode.
     */
    private void addSaveTaskMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save task");
        item.setImage(IconRegistry2.getIcon(IconKey.SaveAsTask));
        item.addListener(SWT.Selection, event -> {
            AppTabItem tab = AppWindow.getInstance().getDocumentTabs().getActiveItem();
            if (tab != null) {
                TabContentComposite content = tab.getContent();
                if (content instanceof ProcessTask)
                    ((ProcessTask) content).save();
            }
        });
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_TASK_SAVE_TASK);
        item.setEnabled(host.isTaskMode());
    }

    private void addSaveTaskAsMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save task as");
        item.setImage(IconRegistry2.getIcon(IconKey.SaveAsTask));
        item.addListener(SWT.Selection, event -> {
            AppTabItem tab = AppWindow.getInstance().getDocumentTabs().getActiveItem();
            if (tab != null) {
                TabContentComposite content = tab.getContent();
                if (content instanceof ProcessTask)
                    ((ProcessTask) content).saveAs();
            }
        });
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_TASK_SAVE_TASK_AS);
        item.setEnabled(host.isTaskMode());
    }

    /**
     * Task mode shows only the task save items, and script and file saves appear outside it. The
     * load cascade is the same in both modes.
     */
    protected void addSaveMenu(Menu menu) {
        MenuUtil.addSeparatorIfMissing(menu);
        Menu saveMenu = new Menu(menu);
        ContextMenuItem saveCascade = new ContextMenuItem(menu, SWT.CASCADE);
        saveCascade.setImage(IconRegistry2.getIcon(IconKey.Save));
        saveCascade.setText("&Save");
        saveCascade.setMenu(saveMenu);

        if (!host.isTaskMode()) {
            addSaveScriptMenu(saveMenu);
            addSaveScriptAsMenu(saveMenu);

            MenuUtil.addSeparatorIfMissing(saveMenu);

            addSaveFileMenu(saveMenu);
            addSaveFileAsMenu(saveMenu);
        } else {
            addSaveTaskMenu(saveMenu);
            addSaveTaskAsMenu(saveMenu);
        }

        Menu loadMenu = new Menu(menu);
        ContextMenuItem loadCascade = new ContextMenuItem(menu, SWT.CASCADE);
        loadCascade.setImage(IconRegistry2.getIcon(IconKey.Open));
        loadCascade.setText("&Load");
        loadCascade.setMenu(loadMenu);

        addLoadScriptMenu(loadMenu);
        addLoadFileMenu(loadMenu);
    }

    /**
     * Flips the host's flag directly, without the confirmation that setQueryAssist asks for.
     */
    protected void toggleQueryAssist() {
        boolean enabled = getHost().isQueryAssistEnabled();
        getHost().setAssistEnabled(!enabled);
    }

    boolean canRun() { return getHost().canRunScript(); }

    /**
     * The same canRun result decides each run item's enabled state.
     */
    void updateRunItems() { runToolItems.forEach((Consumer<ToolItem>) item -> item.setEnabled(canRun())); }

    /**
     * The side view's actions are forwarded to onTextChanged.
     */
    private void createSideView(Composite  parent) {
        sideView = new MessageSinkImpl(parent, SWT.NONE, false);
        setChangeListener((Consumer<String>) this::onTextChanged);
    }

    protected void setChangeListener(Consumer action) { sideView.setActionListener(action); }

    /**
     * The help item opens the shell methods reference in the system's default program.
     */
    private void addShellMethodsLink() {
        if (WidgetUtils.isAlive(statusLine)) {
            statusLine.setHelpTooltip("Shell Methods Reference");
            statusLine.addHelpListener(SWT.Selection,
                    event -> Program.launch(Resources2.SHELL_METHODS_REFERENCE.getUrl()));

        }
    }

    /**
     * The new value goes to both settings stores and the live processor. The toggle item is
     * resynced and the subclass is told through onEditorChanged.
     */
    private void toggleAutoProposals() {
        autoProposals = !autoProposals;
        AppSettings.getInstance().getEditorSettings().setAutoActivationStatus(autoProposals);
        IntelliShellSettings.getInstance().setAutoActivationStatus(autoProposals);
        proposalProcessor.setAutoActivationStatus(autoProposals);
        proposalRefresher.run();
        onEditorChanged();
    }

    /**
     * The listener is removed before the text is cleared and added back last, so the clear is not
     * reported. The trackers are rebound to the fresh document, each only when it already exists.
     */
    private void resetEditorText() {
        editor.resetEditor();
        editor.getDocument().removeDocumentListener(documentListener);
        editor.setText("");
        if (errorChecker != null)
            errorChecker.bind(editor);
        if (contentAssist != null)
            contentAssist.bind(editor);
        editor.getDocument().addDocumentListener(documentListener);
    }

    private IDocumentListener createDocumentListener() {
        return new EditorDocumentListener(this);
    }

    private TabStore createStore() {
        return new TabStore(StoreKind.INTELLISHELL.getStoreKey());
    }

    /**
     * Without an analyzer from getFeatureKind there is no session, and the processor works without
     * one.
     */
    private CompletionSessionBase createProposalContext() {
        CommandSource commandSource = getHost().getCommandSource();
        CommandAnalyzer analyzer;
        if ((analyzer = getFeatureKind()) == null) return null;
        return new CompletionSessionBase(commandSource, analyzer);
    }

    /**
     * Proposals are anchored at the active region's start, or at 0 when there is no region.
     */
    private ContentAssistBase createContentAssist(CompletionSessionBase session) {
        return new  ShellContentAssist(this, session,
                autoProposals, () -> {
            IRegion region = getActiveRegion();
            if (region == null) return 0;
            return region.getOffset();
        });
    }

    /**
     * Viewers without a content assistant facade get no completion listener.
     */
    private void addCompletionListener() {
        ContentAssistantFacade contentAssistantFacade = ((SourceViewer) editor.getSourceViewer()).getContentAssistantFacade();
        if (contentAssistantFacade == null) return;
        contentAssistantFacade.addCompletionListener(new TableViewOwner(this));
    }

    /**
     * Order: license check, statement at caret, database from the shell status. A loading host
     * returns before the undo group opens, so begin and end stay paired. The query is then loaded
     * and collections are fetched.
     */
    private void openVisualQueryBuilder() {
        if (visualQueryBuilder == null) return;
        if (!LicenseChecker.checkFeature(getShell(), LicenseFeature.VISUAL_QUERY_BUILDER)) return;
        UsageTracker.INSTANCE.logOpenedVisualQueryBuilder("Intellishell");
        StatementInfo statement = findStatementAtCaret(true);
        Connection2 connection = getHost().getConnection();
        String s = null;
        ShellStatus status = getHost().getShellStatus();
        if (status != null) {
            s = status.getDb();
        }
        if (host.isLoading()) return;

        beginUndoGroup();

        visualQueryBuilder.reset();
        // s holds the database name from the shell status, set as the builder's collection name
        // until the list arrives.
        if (s != null)
            visualQueryBuilder.setCollectionName(s);

        FindQuery q = null;
        if (statement != null) {
            try {
                q = getHost().findQueryFor(statement);
                if (q != null) {
                    String s1 = Strings.nullToEmpty(q.getQueryText());
                    // Text using ".getCollection" marks the builder's query as a collection query.
                    visualQueryBuilder.setCollectionQuery(isCollectionQuery(statement.getStatement().getText()));
                    // Builder updates stay off while query and filter are set, so the builder does
                    // not write back halfway; syncVisualQueryText writes its final text once.
                    visualQueryBuilder.setUpdatesEnabled(false);
                    visualQueryBuilder.setQuery(q);
                    visualQueryBuilder.setFilterText(s1);
                    visualQueryBuilder.setUpdatesEnabled(true);
                    syncVisualQueryText();
                }
            } catch (QueryParseException e) {
                // A statement that cannot be parsed leaves the builder cleared, with the parse
                // error shown instead of a query.
                visualQueryBuilder.clear();
                visualQueryBuilder.showErrors(Collections.singletonList("The query could not be parsed: " + e.getMessage()));
            }
        }
        if (connection != null) {
            // Collections are fetched only with a connection and a known database.
            if (s != null) {
                fetchCollections(s, q);
            }
        }
        visualQueryBuilder.setFocus();

        endUndoGroup();
    }

    /**
     * "db.getCollection('x').find()" is true, "db.x.find()" is false, and blank or null text is
     * false.
     */
    private boolean isCollectionQuery(String statementText) {
        return !StringUtils.isBlank(statementText) && statementText.contains(".getCollection");
    }

    /**
     * Lists collections off the UI thread and touches the builder only through runInUi. When query is
     * null, the builder shows progress and failure messages and selects a default collection. When
     * a query is being edited, those messages are suppressed and its filter text is set again once
     * the list arrives.
     */
    private void fetchCollections(String database, FindQuery query) {
        if (visualQueryBuilder == null) return;

        CommandSource commandSource = getHost().getCommandSource();
        // Without a command source nothing is fetched, and the builder keeps its current content.
        if (commandSource == null) return;

        visualQueryBuilder.setCollectionName(database);
        if (query == null)
            visualQueryBuilder.showMessage("Fetching collections ...");

        // The list is fetched and mapped on pool threads, so each change to the builder goes
        // through runInUi.
        CompletableFuture.supplyAsync(() -> commandSource.listCollections(database))
                .thenAcceptAsync(collectionRefs -> {
                    if (collectionRefs != null) {
                        List<String> collectionNames = collectionRefs.stream()
                                .map(DatabaseReference::getName)
                                .toList();
                        WidgetUtils.runInUi(() -> {
                            // Keys tell the collections of the connection apart ("db.coll @
                            // connection"); values are the bare collection names.
                            Map collectionsByKey = new HashMap<>();
                            for (String collectionName : collectionNames) {
                                collectionsByKey.put(Connection2.tabKeyFor(getHost().getConnection(), database, collectionName), collectionName);
                            }
                            visualQueryBuilder.setCollections(collectionsByKey);
                            if (query == null) {
                                visualQueryBuilder.selectDefaultCollection();
                            } else {
                                String filterText = Strings.nullToEmpty(query.getQueryText());
                                visualQueryBuilder.setFilterText(filterText);
                            }
                        });
                    } else {
                        WidgetUtils.runInUi(() -> {
                            if (query == null)
                                visualQueryBuilder.showMessage("Failed to fetch collections");
                        });
                    }
                }).exceptionally(e -> {
                    Logger.error(e);
                    WidgetUtils.runInUi(() -> {
                        if (query == null)
                            visualQueryBuilder.showMessage("Failed to fetch collections");
                    });
                    return null;
                });
    }

    /**
     * Edits made while the builder opens become a single undo step; without an undo manager
     * nothing is grouped.
     */
    private void beginUndoGroup() {
        IUndoManager undoManager = getEditor().getSourceViewer().getUndoManager();
        if (undoManager != null)
            undoManager.beginCompoundChange();
    }

    private void endUndoGroup() {
        IUndoManager undoManager = getEditor().getSourceViewer().getUndoManager();
        if (undoManager != null)
            undoManager.endCompoundChange();
    }

    /* package */ void restoreViews() {
        if (restoreQueryBuilder) {
            toggleVisualQueryBuilder();
            restoreQueryBuilder = false;
        } else if (restoreAiHelper) {
            toggleAiHelper();
            restoreAiHelper = false;
        }
    }

    public void toggleVisualQueryBuilder() {
        // The license is checked only when opening; closing always works as long as the builder
        // exists.
        if ((queryBuilderOpen || LicenseChecker.checkFeature(getShell(), LicenseFeature.VISUAL_QUERY_BUILDER))
                && visualQueryBuilder != null) {
            splitter.setRedraw(false);
            try {
                queryBuilderOpen = !queryBuilderOpen;
                visualBuilderItem.setSelection(queryBuilderOpen);

                // Opening or closing the builder always closes the AI helper, so the two never
                // share the stack.
                if (aiHelperItem != null) {
                    aiHelperItem.setSelection(false);
                    aiHelperOpen = false;

                    aiHelperPanel.setVisible(false);
                }

                // The secondary bar's parent is laid out again so the changed item selections show
                // at once.
                visualBuilderItem.getParent().getParent().layout(true, true);

                visualQueryBuilder.setVisible(queryBuilderOpen);
                if (queryBuilderOpen) {
                    stackLayout.topControl = visualQueryBuilder;
                    openVisualQueryBuilder();
                }

                sidePanel.setVisible(queryBuilderOpen);

                splitter.layout(true, true);
                onEditorChanged();
            } finally {
                splitter.setRedraw(true);
            }
        }
    }

    /**
     * z is whether the helper panel is expanded. When not expanded, opening shows both the panel
     * and the side panel. When expanded, the panel stays visible while the side panel is hidden.
     */
    public void toggleAiHelper() {
        if (LicenseChecker.checkFeature(getShell(), LicenseFeature.AI_HELPER) && aiHelperPanel != null) {
            // In an organization with restrictions the toggle does nothing, even after the license
            // check passed.
            if (OrgPolicy.isOrgRestricted()) return;

            splitter.setRedraw(false);
            try {
                aiHelperOpen = !aiHelperOpen;
                aiHelperItem.setSelection(aiHelperOpen);

                if (visualBuilderItem != null) {
                    visualBuilderItem.setSelection(false);
                    queryBuilderOpen = false;

                    visualQueryBuilder.setVisible(false);
                }

                aiHelperItem.getParent().getParent().layout(true, true);

                boolean z = aiHelperPanel.isExpanded();
                boolean z1 = z || aiHelperOpen;
                aiHelperPanel.setVisible(z1);
                sidePanel.setVisible(!z && aiHelperOpen);

                showAiHelper(z);

                splitter.layout(true, true);
                onEditorChanged();
            } finally {
                splitter.setRedraw(true);
            }
        }
    }

    /**
     * When opening, the panel becomes the stack's top control, is expanded again if it was
     * expanded, and refreshes.
     */
    private void showAiHelper(boolean expanded) {
        if (aiHelperOpen) {
            UsageTracker.INSTANCE.logAiHelperOpened(AiHelperSource.INTELLISHELL.toString());
            stackLayout.topControl = aiHelperPanel;
            if (expanded) aiHelperPanel.expand();

            aiHelperPanel.refresh();
        }
    }

    public boolean isQueryBuilderOpen() { return queryBuilderOpen; }

    public boolean isAiHelperOpen() { return aiHelperOpen; }

    public void disableQueryAssist() {
        if (queryAssistItem == null) return;
        queryAssistItem.setSelection(false);
        queryAssistItem.setEnabled(false);
        getHost().setAssistEnabled(false);
    }

    /**
     * Returns when the item is missing or already enabled, so the host's flag is set only on a
     * real change.
     */
    public void enableQueryAssist() {
        if (queryAssistItem == null || queryAssistItem.getEnabled())
            return;
        queryAssistItem.setSelection(true);
        queryAssistItem.setEnabled(true);
        getHost().setAssistEnabled(true);
    }

    /**
     * Builder text is parsed with this pane's strictness and handed to the host without explain.
     */
    private void applyVisualQuery() {
        if (visualQueryBuilder == null) return;
        getHost().applyStatement(ParsedScript.parse(visualQueryBuilder.getText(80), strict), false);
    }

    private void syncVisualQueryText() {
        if (visualQueryBuilder == null) return;
        IRegion region = getActiveRegion();
        if (region == null) return;
        StyledText textWidget = editor.getSourceViewer().getTextWidget();
        int caretOffset = textWidget.getCaretOffset();
        int offset = region.getOffset();
        int regionEnd = offset + region.getLength();
        // A caret outside the active region is moved to its start: region 100 to 140 with caret at
        // 20 moves the caret to 100.
        if (caretOffset < offset || caretOffset > regionEnd) {
            textWidget.setCaretOffset(offset);
            caretOffset = textWidget.getCaretOffset();
        }
        String builderText = visualQueryBuilder.getText(80);
        // Builder text with more than one statement is never written into the editor.
        if (ParsedScript.parse(builderText, false).getStatements().size() > 1) {
            return;
        }
        StatementInfo statement = findStatementAtCaret(false);
        try {
            IDocument document = editor.getSourceViewer().getDocument();
            IRegion replaceRegion;
            if (statement != null) {
                // Statement offsets are counted in the editor's whole text, as the caret's are.
                int end = statement.getEndOffset();
                int start = statement.getStartOffset();
                // Trailing semicolons and whitespace stay outside the replaced range: for
                // "db.a.find();  " from 0 to 14, end drops to 11, so only "db.a.find()" is
                // replaced.
                while (end > start) {
                    char c = document.getChar(end - 1);
                    if (c == ';' || Character.isWhitespace(c)) {
                        --end;
                    } else {
                        break;
                    }
                }
                replaceRegion = new Region(start, end - start);
            } else {
                // With no statement at the caret, the builder text is inserted at the caret.
                replaceRegion = new Region(caretOffset, 0);
            }
            int replaceOffset = replaceRegion.getOffset();
            replaceText(replaceOffset, replaceRegion.getLength(), builderText);
            // Reveals from the start of the replaced line to the end of the new text, so the whole
            // change is visible.
            int offsetAtLine = textWidget.getOffsetAtLine(textWidget.getLineAtOffset(replaceOffset));
            editor.getSourceViewer().revealRange(offsetAtLine, replaceOffset - offsetAtLine + builderText.length());
        } catch (BadLocationException ex) {
        }
    }

    protected abstract void showDialog(Bookmark bookmark);

    void showWarmingUp() {
        getEditor().showMessage(MessageKey.TYPESCRIPTENGINE_WARMING_UP,
                "The services necessary for auto-completion and code formatting are still starting." +
                        " These features will be unavailable until the services have started.");
    }

    void hideWarmingUp() { getEditor().dismiss(MessageKey.TYPESCRIPTENGINE_WARMING_UP); }

    /**
     * The statement at the caret; null when nothing is parsed. visualBuilder selects
     * queryStatementAt instead of statementAt.
     */
    protected StatementInfo findStatementAtCaret(boolean visualBuilder) {
        ParsedScript script = getQuery();
        if (script == null) return null;
        // The parsed script is the editor's whole text, so the caret offset is taken as it is.
        int caretOffset = editor.getSourceViewer().getTextWidget().getCaretOffset();
        if (visualBuilder)
            return script.queryStatementAt(caretOffset);
        else
            return script.statementAt(caretOffset);
    }

    /**
     * Replaces length chars of document text from offset with text, but writes only the part that
     * differs. The common prefix and common suffix of the old and new text stay in place, so the
     * document change stays as small as possible. For old "db.a.find({x:1})" and new
     * "db.a.find({x:2})", the prefix is 13 chars and the suffix "})" is 2, so only the single char
     * at offset+13 is replaced with "2".
     */
    private void replaceText(int offset, int length, String text) {
        IDocument document = editor.getDocument();
        try {
            String oldText = document.get(offset, length);

            String commonPrefix = StringUtils.getCommonPrefix(new String[]{oldText, text});
            String reversedOldText = StringUtils.reverse(oldText);
            String reversedText = StringUtils.reverse(text);
            // The common suffix is found as the common prefix of the two reversed strings.
            String reversedCommonSuffix = StringUtils.getCommonPrefix(new String[]{reversedOldText, reversedText});

            int prefixLength = commonPrefix.length();
            // The suffix length is capped by what remains after the prefix in both strings, so
            // prefix and suffix never overlap. For old "aa" and new "aaa", the prefix is 2 and the
            // raw suffix is 2, but the cap is min(0, 1) = 0. The result is an insert of "a" at
            // offset+2 with nothing removed.
            int suffixLength = Math.min(reversedCommonSuffix.length(), Math.min(oldText.length() - prefixLength, text.length() - prefixLength));

            int textEnd = text.length() - suffixLength;
            int oldTextEnd = oldText.length() - suffixLength;

            // The removed length is the old text between prefix and suffix, and the inserted text
            // is the matching middle part of the new text.
            editor.getDocument().replace(offset + prefixLength, oldTextEnd - prefixLength, text.substring(prefixLength, textEnd));
        } catch (BadLocationException e) {
            Logger.error(e);
        }
    }

    /* package */ void saveSettings(BaseTabDescriptor descriptor) {
        descriptor.put("showAutomaticProposals", autoProposals);
        descriptor.put("queryBuilder.collapsed", !queryBuilderOpen);
        descriptor.put("aiHelp.collapsed", !aiHelperOpen);

        int[] weights = splitter.getWeights();

        // Anything other than exactly two weights is saved as the default 60 and 40.
        if (weights.length == 2) {
            descriptor.put("intellishellWeight", weights[0]);
            descriptor.put("visQueryWeight", weights[1]);
        } else {
            descriptor.put("intellishellWeight", 60);
            descriptor.put("visQueryWeight", 40);
        }

        // The builder and AI helper save their own state as components of the same descriptor.
        if (visualQueryBuilder != null)
            descriptor.addComponent(visualQueryBuilder);

        if (aiHelperPanel != null)
            descriptor.addComponent(aiHelperPanel);
    }

    /* package */ void loadSettings(BaseTabDescriptor descriptor) {
        autoProposals = (boolean) descriptor.get("showAutomaticProposals");
        // The stored flag goes straight into the live processor, and the toggle item is resynced.
        proposalProcessor.setAutoActivationStatus(autoProposals);
        proposalRefresher.run();

        // Only an explicit false reopens a view, and only later, when restoreViews runs.
        if (Boolean.FALSE.equals(descriptor.get("queryBuilder.collapsed")))
            restoreQueryBuilder = true;

        if (Boolean.FALSE.equals(descriptor.get("aiHelp.collapsed")))
            restoreAiHelper = true;

        // Missing or unusable weights are ignored, and the splitter keeps its current split.
        try {
            splitter.setWeights(new int[]{
                    (Integer) descriptor.get("intellishellWeight"),
                    (Integer) descriptor.get("visQueryWeight")
            });
        } catch (Exception ignored) {}
    }

    /**
     * Updates the AI helper's context without refreshing it.
     */
    public void setConnectionQuery(Connection2 connection, String databaseName, String collectionName) {
        applyConnectionQuery(connection, databaseName, collectionName, false);
    }

    /**
     * The AI helper context is updated whenever the panel is alive; it refreshes only when refresh
     * is set and the helper is open.
     */
    public void applyConnectionQuery(Connection2 connection, String databaseName,
                                     String collectionName, boolean refresh) {
        if (WidgetUtils.isAlive(aiHelperPanel)) {
            aiHelperPanel.setContext(connection, databaseName, collectionName);
            if (refresh && aiHelperOpen)
                aiHelperPanel.refresh();
        }
    }
}
