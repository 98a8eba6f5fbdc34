package t3.eldanex.gui.intellishell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.model.ScriptUnit;
import t3.eldanex.gui.recent.Bookmark;
import t3.utils.completion.CommandAnalyzer;
import t3.utils.completion.TextSpan;
import t3.utils.editor.EditorContext;
import t3.utils.editor.EditorLanguage;
import t3.utils.shell.format.CodeFormatter;
import t3.utils.shell.parse.StatementInfo;
import t3.utils.swt.WidgetUtils;

/**
 * The script editor of an IntelliShell tab: the pane with the JavaScript editor whose run items send
 * the script, the statement at the cursor or the selection to the tab's shell, and whose save
 * items write the tab's file.
 */
public class IntelliShellEditor extends IntelliShellPane {

    /** Work run off the UI thread; what it throws goes to the caller's error handler. */
    @FunctionalInterface
    public interface ShellJob {
        void run() throws Exception;
    }

    private final IntelliShellTab tab;
    /** The unit whose script this editor edits, kept in step with the text; null for a free script. */
    private ScriptUnit unit;
    private Runnable unitChanged;
    private boolean modified;
    private boolean loadingText;

    IntelliShellEditor(Composite parent, IntelliShellTab tab, boolean strict, int style) {
        super(parent, tab, strict, style);
        this.tab = tab;
        // The editor's menu is built anew each time it opens: the run items, then the tab's entries.
        Menu menu = getEditor().getContextMenu();
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) item.dispose();
        });
        menu.addMenuListener(new RunMenuListener(tab, menu));
    }

    /**
     * Runs the job on a daemon thread named after the tab; a failure is handed to onError on the UI
     * thread (the handlers show dialogs and mark the tab item), unless the tab is gone by then.
     */
    public void runAsync(ShellJob job, Consumer<Exception> onError) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                Logger.error(e, "IntelliShell task failed");
                WidgetUtils.runOnUiThread(tab, () -> onError.accept(e));
            }
        }, "IntelliShell-" + tab.getConnection().getDisplayName());
        t.setDaemon(true);
        t.start();
    }

    /**
     * Replaces the editor text. With markModified the loaded text counts as an unsaved change,
     * otherwise the editor starts clean.
     */
    public void loadText(String text, boolean markModified) {
        loadingText = true;
        try {
            getEditor().setText(text == null ? "" : text);
        } finally {
            loadingText = false;
        }
        modified = markModified;
    }

    /**
     * Edits the unit's script: its text is loaded, and every later change is written back into the
     * unit and reported through onChange.
     */
    public void loadUnit(ScriptUnit scriptUnit, Runnable onChange) {
        unit = scriptUnit;
        unitChanged = onChange;
        loadText(scriptUnit.getScript(), false);
    }

    boolean isModified() { return modified; }

    @Override
    protected void onEditorChanged() {
        if (loadingText || WidgetUtils.isDisposed(getEditor())) return;
        modified = true;
        if (unit != null) {
            String text = getEditor().getText();
            if (!text.equals(unit.getScript())) {
                unit.setScript(text);
                if (unitChanged != null) unitChanged.run();
            }
        }
    }

    @Override
    protected String getEditorText() {
        return getEditor().getText();
    }

    /** The selection when there is one, else the whole script. */
    @Override
    protected IRegion getActiveRegion() {
        Point sel = getEditor().getSourceViewer().getSelectedRange();
        if (sel.y > 0) return new Region(sel.x, sel.y);
        return new Region(0, getEditor().getDocument().getLength());
    }

    /** The script editor; its code is formatted as a shell script, not as one JSON document. */
    @Override
    protected EditorContext createEditor(Composite parent) {
        return new EditorContext(parent, SWT.NONE, EditorLanguage.JAVA_JSON, EditorContext.UNDO | EditorContext.LINE_NUMBERS) {
            private CodeFormatter formatter;

            @Override
            public void formatCode() {
                if (formatter == null) formatter = new CodeFormatter();
                formatter.formatText(this);
            }
        };
    }

    /** The shell's completion engine; each editor has its own, with its own field samples. */
    @Override
    protected CommandAnalyzer getFeatureKind() {
        return new CommandAnalyzer();
    }

    @Override
    protected boolean saveFile() {
        File f = tab.getFile();
        if (f == null) return saveFileAs();
        boolean ok = writeFile(f, getEditorText());
        if (ok) modified = false;
        return ok;
    }

    @Override
    protected String getSaveFileName() {
        String name = getFileName();
        return name != null ? name : "script.js";
    }

    @Override
    protected boolean saveFileAs() {
        FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
        dlg.setOverwrite(true);
        dlg.setFilterExtensions(new String[]{"*.js", "*.*"});
        dlg.setFileName(getSaveFileName());
        String path = dlg.open();
        if (path == null) return false;
        File f = new File(path);
        if (!writeFile(f, getEditorText())) return false;
        tab.setFile(f);
        modified = false;
        return true;
    }

    @Override
    protected String getFileName() {
        return tab.getFile() != null ? tab.getFile().getName() : null;
    }

    /** The pane's toolbar holds all items; the tab adds none of its own. */
    @Override
    protected void addToolBarItems(ToolBar bar) {
        WidgetUtils.addSeparator(bar);
    }

    @Override
    protected void decorateItem(ToolItem item) {
        item.setToolTipText(item.getText());
    }

    @Override
    protected void linkMenuItems(MenuItem save, MenuItem load) {
        save.setEnabled(!tab.isTaskMode());
        load.setEnabled(true);
    }

    @Override
    protected void styleItem(ToolItem item) {
        item.setEnabled(tab.canRunScript());
    }

    /** The language of the editor follows the script's kind; all shell scripts are JavaScript. */
    @Override
    void setScriptMode(String s) {
        getEditor().setLanguage(EditorLanguage.JAVA_JSON);
    }

    /** The run item runs the whole script. */
    @Override
    protected void configureItem(ToolItem item) {
        item.setText("Run");
        item.setToolTipText("Run the entire script");
        item.addSelectionListener(new ToolbarActionListener(getHost()));
    }

    /** A second run item runs the statement at the cursor, or the selection when there is one. */
    @Override
    protected List collectItems(ToolBar bar) {
        List items = new ArrayList<>();
        ToolItem current = new ToolItem(bar, SWT.PUSH);
        current.setText("Run Current");
        current.setToolTipText("Run the selection, or the statement at the cursor");
        current.addListener(SWT.Selection, e -> {
            if (tab.canRunSelection()) {
                tab.runSelection();
            } else {
                tab.runAtCursor();
            }
        });
        items.add(current);
        return items;
    }

    /** The selected text; empty when nothing is selected. */
    String getSelectionText() {
        Point sel = getEditor().getSourceViewer().getSelectedRange();
        return sel.y > 0 ? getEditorText().substring(sel.x, sel.x + sel.y) : "";
    }

    /** The statement at the caret, with its offsets; off a recognised statement, the whole script. */
    TextSpan getStatementAtCaret() {
        String text = getEditorText();
        StatementInfo statement = findStatementAtCaret(false);
        int caret = getEditor().getViewer().getTextWidget().getCaretOffset();
        if (statement == null && caret > 0 && getQuery() != null) {
            // Right after a statement's semicolon the caret is still at that statement.
            statement = getQuery().statementAt(caret - 1);
        }
        return statement == null ? new TextSpan(text, 0, text.length())
                : new TextSpan(text.substring(statement.getStartOffset(), statement.getEndOffset()),
                        statement.getStartOffset(), statement.getEndOffset());
    }

    /** A bookmark opened from the load menu replaces the script. */
    @Override
    protected void showDialog(Bookmark bookmark) {
        loadText(bookmark.getText(), false);
    }
}
