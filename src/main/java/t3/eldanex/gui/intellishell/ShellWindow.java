package t3.eldanex.gui.intellishell;

import java.time.Instant;
import java.util.Objects;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.recent.Bookmark;
import t3.utils.analytics.UsageTracker;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.queries.saved.actions.QuerySaveAction;

/**
 * The IntelliShell tab's frame around its editor pane: the strip the pane's tool bars go into,
 * the switch that puts the output under or beside the editor, and the saved script the editor
 * holds. The selected entry is the saved script last loaded or saved; the current entry is the
 * editor's text as a script to save, under the selected entry's name and folder.
 */
public class ShellWindow {

    private final IntelliShellTab tab;
    private final Composite toolBarArea;
    private final SashForm sash;
    private final SharedStore store;
    private BookmarkEntry selected;

    ShellWindow(IntelliShellTab tab, Composite toolBarArea, SashForm sash, SharedStore store) {
        this.tab = tab;
        this.toolBarArea = toolBarArea;
        this.sash = sash;
        this.store = store;
    }

    /** Where the pane puts its tool bars. */
    public Composite getParentComposite() {
        return toolBarArea;
    }

    /** The window itself holds what a file load replaces: the saved script loaded before. */
    public ShellWindow getFileOperations() {
        return this;
    }

    /** A file is about to replace the editor's text, which then belongs to no saved script. */
    public void prepareForLoad() {
        selected = null;
    }

    private String editorText() {
        return tab.getEditor().getEditor().getText();
    }

    /** The editor's script as an entry to save; null when the editor is empty. */
    public BookmarkEntry getCurrentEntry() {
        String text = editorText();
        if (text == null || text.isBlank()) {
            return null;
        }
        BookmarkEntry entry = new BookmarkEntry(selected != null ? selected.getName() : null, text);
        if (selected != null) {
            entry.setFolderId(selected.getFolderId());
            entry.setProjectId(selected.getProjectId());
        }
        entry.setTimestamp(Instant.now());
        return entry;
    }

    /** The saved script the editor was loaded from or last saved to; null when none. */
    public Object getSelectedEntry() {
        return selected;
    }

    /** Whether the editor's text differs from the saved script; false when there is none. */
    public boolean isEntryDirty(BookmarkEntry entry) {
        return entry != null && !Objects.equals(entry.getText(), editorText());
    }

    /** Writes the current script over the saved one, keeping its id. */
    public boolean replaceEntry(BookmarkEntry saved, BookmarkEntry current, QuerySaveAction action) {
        current.setUuid(saved.getUuid());
        boolean done = store.update(saved, current);
        if (done) {
            selected = current;
            UsageTracker.INSTANCE.logBookmarkEdited(IntelliShellModel.typeId(), action, "replaced");
        }
        return done;
    }

    /**
     * Saves the script as a new saved script. Its name is asked for when askName is set or it has
     * none yet; cancelling the name saves nothing.
     */
    public boolean saveEntry(BookmarkEntry entry, boolean askName, QuerySaveAction action) {
        if (askName || entry.getName() == null || entry.getName().isBlank()) {
            NameInputDialog dialog = new NameInputDialog(tab.getShell(), "Save Script", "Name of the script:",
                    entry.getName() == null ? "" : entry.getName(),
                    name -> name == null || name.isBlank() ? "Enter a name" : null);
            if (dialog.open() != Window.OK) {
                return false;
            }
            entry.setName(dialog.getValue().trim());
        }
        boolean done = store.persist(entry);
        if (done) {
            selected = entry;
            UsageTracker.INSTANCE.logBookmarkEdited(IntelliShellModel.typeId(), action, "saved");
        }
        return done;
    }

    /** Puts a saved script (or a script from the history) into the editor; run also runs it. */
    public void openBookmark(Object bookmark, boolean run) {
        if (!(bookmark instanceof Bookmark)) {
            return;
        }
        String text = ((Bookmark) bookmark).getText();
        tab.getEditor().loadText(text, false);
        selected = bookmark instanceof BookmarkEntry ? (BookmarkEntry) bookmark : null;
        UsageTracker.INSTANCE.logBookmarkApplied(IntelliShellModel.typeId(), "IntelliShell");
        if (run) {
            tab.runScript(text);
        }
    }

    /** The saved scripts are picked in the query manager, which opens them in a shell tab. */
    public void openLoadDialog() {
        AppWindow.getInstance().openQueryManager();
    }

    /** The tool bar button that puts the output beside the editor or back under it. */
    public ToolItem createViewSwitcher(ToolBar bar) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(IconKey.SplitVertically));
        item.setToolTipText("Show the output beside or under the editor");
        item.addListener(SWT.Selection, e -> {
            boolean under = sash.getOrientation() == SWT.VERTICAL;
            sash.setOrientation(under ? SWT.HORIZONTAL : SWT.VERTICAL);
            item.setImage(IconRegistry2.getIcon(under ? IconKey.SplitHorizontally : IconKey.SplitVertically));
            sash.layout(true, true);
        });
        return item;
    }
}
