/*
 * Static helpers behind the save, save-as, open and close-prompt actions for editable documents
 * shown in tabs. A save resolves the target path, showing a file dialog when there is no file yet
 * or save-as was asked. It serializes the text on the calling thread, then writes it on a
 * background thread or inline, marking the document saved only after a successful write. Before a
 * close or an open replaces content, promptBeforeClose asks about unsaved changes and records the
 * outcome in the shared CloseRequest, whose cancelled and discardAll flags callers read. The open
 * actions check feature availability, run that prompt, then pass the chosen files to the main
 * window.
 */
package t3.utils.scriptfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.editors.QueryEditor;
import t3.eldanex.gui.editors.ScriptEditor;
import t3.eldanex.gui.intellishell2.IntelliShellPanel;
import t3.utils.EditableDocument;
import t3.utils.FileType;
import t3.utils.BinaryTypeNames;
import t3.utils.CloseRequest;
import t3.utils.FileFilter;
import t3.utils.LicenseChecker;
import t3.utils.NamedThread;
import t3.utils.accel.ActionIds;
import t3.utils.swt.FileOpenDialog;
import t3.utils.swt.FileSaveDialog;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.SortOrder;

public class ScriptSaveHelper {

    private static File chooseSaveFile(EditableDocument editable) {
        FileType fileType = editable.getFileType();
        FileFilter[] filters = fileType.getFilters();
        AppWindow win = AppWindow.getInstance();
        // The dialog offers the document's file-type filters, suggests "untitled" and starts in
        // the document's current path.
        FileSaveDialog dialog = new FileSaveDialog(win.getShell(), "Save file");
        ((FileSaveDialog) ((FileSaveDialog) dialog.setFileName("untitled")).setInitialPath(editable.getFilePath())).setFilters(filters);
        String filePath = dialog.chooseFile();
        // null means the user cancelled the dialog.
        if (filePath == null) {
            return null;
        }
        return new File(filePath);
    }

    /**
     * Returns false when the document refuses to save, the dialog is cancelled, serialization
     * fails or an inline write fails. In background mode it returns true as soon as the thread
     * starts, before the write result is known.
     */
    private static boolean saveScript(EditableDocument editable, boolean saveAs, boolean inBackground) {
        String path = editable.getFilePath();
        if (!editable.canSave()) {
            return false;
        }
        String savePath = resolveSavePath(editable, saveAs, path);
        if (savePath == null) {
            return false;
        }
        String text;
        try {
            // Serialization runs on the caller's thread before any background work, so the text is
            // a snapshot taken at save time and its errors are shown before a thread starts.
            text = editable.serialize();
        } catch (Exception e) {
            editable.showError("Failed to serialize script", e);
            return false;
        }
        Callable callable = () -> {
            // A null serialization counts as a failed save and nothing is written.
            if (text == null) {
                return false;
            }
            // The flags change only after a successful write, so a failed write leaves the
            // document modified with its old path.
            if (editable.writeFile(savePath, text)) {
                editable.setHasFile(true);
                editable.setFilePath(savePath);
                editable.setModified(false);
                return true;
            }
            return false;
        };
        if (inBackground) {
            // The background result is dropped; only exceptions reach the user, through showError.
            saveInBackground(editable, callable);
            return true;
        }
        try {
            return (Boolean) callable.call();
        } catch (Exception e) {
            editable.showError("Failed to save script", e);
            return false;
        }
    }

    private static void saveInBackground(EditableDocument editable, Callable saveCalc) {
        // Runs the write on its own named thread and shows any exception from it on the document.
        new NamedThread(() -> {
            try {
                saveCalc.call();
            } catch (Exception e) {
                editable.showError("Failed to save script", e);
            }
        }, "Acme::saveScript").start();
    }

    /**
     * Example: a document that already has a file and a path, saved without save-as, keeps its
     * path and no dialog opens; returns null if the dialog is cancelled.
     */
    @Nullable
    private static String resolveSavePath(EditableDocument editable, boolean saveAs, String path) {
        if (needsSaveDialog(editable, saveAs, path)) {
            File saveFile = chooseSaveFile(editable);
            if (saveFile == null) {
                return null;
            }
            return saveFile.getPath();
        }
        return path;
    }

    private static boolean needsSaveDialog(EditableDocument editable, boolean saveAs, String path) {
        // Any one of the three conditions forces the dialog.
        return path == null || !editable.hasFile() || saveAs;
    }

    public static void saveAs(EditableDocument editable) {
        // Both public save entry points write in the background.
        saveScript(editable, true, true);
    }

    public static void save(EditableDocument editable) {
        saveScript(editable, false, true);
    }

    private static void saveTabContent(ConnectionTab connectionTab, boolean saveAs) {
        if (connectionTab == null) {
            return;
        }
        // Acts only on the selected tab, and only if its content is an EditableDocument; anything
        // else is ignored.
        AppTabItem tabItem = connectionTab.getSelectedTabItem();
        if (tabItem != null) {
            TabContentComposite content = tabItem.getContent();
            if (content instanceof EditableDocument) {
                if (saveAs) {
                    saveAs((EditableDocument) content);
                } else {
                    save((EditableDocument) content);
                }
            }
        }
    }

    public static void saveAsTab(ConnectionTab connectionTab) {
        saveTabContent(connectionTab, true);
    }

    public static void saveTab(ConnectionTab connectionTab) {
        saveTabContent(connectionTab, false);
    }

    private static void saveBeforeClose(EditableDocument editable, CloseRequest request, boolean saveToFile, Supplier saveCalc) {
        boolean saved;
        if (saveToFile) {
            // Saving before a close runs inline, so the real write result decides whether the
            // close goes on.
            saved = saveScript(editable, false, false);
        } else if ((editable instanceof ScriptEditor) && ((ScriptEditor) editable).editsObject()) {
            saved = ((ScriptEditor) editable).saveChanges();
        } else {
            // Otherwise the supplier decides; its default returns false, which cancels the close.
            saved = ((Boolean) saveCalc.get());
        }
        if (!saved) {
            // One failed save cancels the whole close request, including any further tabs it
            // covers.
            request.cancelled = true;
        }
    }

    public static void promptBeforeClose(EditableDocument editable, CloseRequest request) {
        // A discard-all answer earlier in the same request skips the prompt for every remaining
        // document.
        if (request.discardAll) {
            return;
        }
        if (!editable.isModified()) {
            return;
        }
        Supplier supplier = () -> false;
        // If the document is not shown in a tab, no prompt appears and a save is still tried with
        // the default supplier. Such a document closes only when it is a script editor bound to an
        // object whose save succeeds; any other case cancels the request.
        boolean doSave = true;
        boolean saveToFile = false;
        if (isTabControl(editable)) {
            Control control = (Control) editable;
            WidgetUtils.bringToFront(control);
            String title = closeTabLabel(request);
            String shortcut = ActionIds.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
            boolean hideSaveAs = false;
            boolean isQuery = false;
            // Only a script editor not bound to an object gets saveChanges as its supplier and has
            // save-as hidden in the prompt.
            if (editable instanceof ScriptEditor) {
                ScriptEditor scriptEditor = (ScriptEditor) editable;
                if (!scriptEditor.editsObject()) {
                    isQuery = scriptEditor.isQuery();
                    supplier = scriptEditor::saveChanges;
                    hideSaveAs = true;
                }
            }
            String message = buildPromptMessage(editable, shortcut);
            SaveChoice choice = SortOrder.prompt(control.getShell(), title, message, request.multipleTabs, hideSaveAs, isQuery);
            // Only SAVE_AS_FILE writes to a file; the other saving choices use the object or
            // supplier branch in saveBeforeClose.
            saveToFile = choice == SaveChoice.SAVE_AS_FILE;
            doSave = shouldSave(choice);
            // DISCARD_ALL and CANCEL also set flags on the request, so later documents in it are
            // skipped or the close stops.
            applyChoice(request, choice);
        }
        if (doSave) {
            saveBeforeClose(editable, request, saveToFile, supplier);
        }
    }

    private static boolean isTabControl(EditableDocument editable) {
        return (editable instanceof Control) && WidgetUtils.getTabItem((Control) editable) != null;
    }

    private static void applyChoice(CloseRequest request, SaveChoice choice) {
        switch (choice) {
            // Other choices leave the flags unchanged.
            case DISCARD_ALL:
                request.discardAll = true;
                break;
            case CANCEL:
                request.cancelled = true;
                break;
        }
    }

    private static boolean shouldSave(SaveChoice choice) {
        // Any choice other than the two discards and cancel counts as a save.
        return choice != SaveChoice.DISCARD && choice != SaveChoice.DISCARD_ALL && choice != SaveChoice.CANCEL;
    }

    @NotNull
    private static String buildPromptMessage(EditableDocument editable, String shortcut) {
        String fmt;
        if (editable instanceof ScriptEditor) {
            ScriptEditor scriptEditor = (ScriptEditor) editable;
            fmt = buildEditorPrompt(scriptEditor, shortcut, scriptEditor.editsObject());
        } else {
            String prefix;
            // A blank file name gives a generic subject; otherwise the abbreviated name is quoted.
            if (StringUtils.isBlank(editable.getFileName())) {
                prefix = "Current file";
            } else {
                String label = BinaryTypeNames.abbreviate(editable.getFileName());
                prefix = "File '" + label + "'";
            }
            fmt = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
            fmt = fmt.formatted(prefix, shortcut);
        }
        return fmt;
    }

    private static String closeTabLabel(CloseRequest request) {
        String title;
        // A custom label takes precedence; for a multi-tab close the title gives the count, such
        // as "Close 3 tabs".
        if (StringUtils.isNotEmpty(request.customLabel)) {
            title = request.customLabel;
        } else if (request.multipleTabs) {
            title = "Close " + request.tabCount + " tabs";
        } else {
            title = "Close tab";
        }
        return title;
    }

    /**
     * Object editors name the capitalized object type and the quoted object name; other editors
     * say query or script.
     */
    @NotNull
    private static String buildEditorPrompt(ScriptEditor editor, String shortcut, boolean editsObject) {
        String fmt;
        if (editsObject) {
            String prefix = StringUtils.capitalize(editor.getContext().getObject().getObjectType().toString());
            String objectName = editor.getContext().getObject().getObjectName();
            fmt = "%s '%s' contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
            fmt = fmt.formatted(prefix, objectName, shortcut);
        } else {
            String type = editor.isQuery() ? "query" : "script";
            fmt = "The current %s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
            fmt = fmt.formatted(type, shortcut);
        }
        return fmt;
    }

    private static List chooseOpenFiles(EditableDocument editable) {
        FileType fileType = editable.getFileType();
        FileFilter[] filters = fileType.getFilters();
        AppWindow window = AppWindow.getInstance();
        FileOpenDialog dialog = new FileOpenDialog(window.getShell(), "Open " + fileType.getName());
        dialog.setFilters(filters);
        // Each chosen path is added to the document's recent files before the list is returned.
        List newFiles = dialog.chooseFiles();
        ((List<File>) newFiles).stream().map((file) -> {
            return file.getPath();
        }).forEach(editable::addRecentFile);
        return newFiles;
    }

    public static void activateTab(EditableDocument editable) {
        if (editable instanceof Control) {
            // Assumes that any document that is a Control is also tab content.
            TabContentComposite composite = (TabContentComposite) editable;
            Composite parent = composite.getParent();
            if (parent instanceof ClientHandle) {
                ClientHandle clientHandle = (ClientHandle) parent;
                AppTabItem[] tabItems = clientHandle.getTabItems();
                AppTabItem[] items = tabItems;
                int count = items.length;
                // Selects every tab item of the parent whose content is this composite.
                for (int index = 0; index < count; index++) {
                    AppTabItem next = items[index];
                    activateIfOwner(next, composite);
                }
            }
        }
    }

    private static void activateIfOwner(AppTabItem item, TabContentComposite composite) {
        if (item.getContent() == composite) {
            item.setSelected(true);
        }
    }

    public static Pair detectFileType(File file) {
        try {
            String contentType = new Tika().detect(file);
            boolean isText = contentType.startsWith("text/") || contentType.equals("application/javascript");
            return new Pair(Boolean.valueOf(!isText), contentType);
        } catch (IOException e) {
            // A file that cannot be read is treated as binary with no content type.
            return new Pair(true, null);
        }
    }

    public static boolean isTooLarge(File file) {
        try {
            long fileSize = Files.size(file.toPath());
            // 20971520 bytes is 20 × 1024 × 1024; a file whose size cannot be read also counts as
            // too large.
            long maxSize = 20971520;
            return fileSize > maxSize;
        } catch (IOException e) {
            return true;
        }
    }

    public static void openPath(EditableDocument targetEditor, String path) {
        // Stops without opening anything when the editor's feature is not available.
        if (!LicenseChecker.isFeatureAvailable(targetEditor.getShell(), targetEditor.getAppFeature())) {
            return;
        }
        CloseRequest request = new CloseRequest();
        // Unsaved changes in the target editor are handled first; a cancelled prompt or a failed
        // save stops the open.
        promptBeforeClose(targetEditor, request);
        if (request.cancelled) {
            return;
        }
        File file = new File(path);
        AppWindow win = AppWindow.getInstance();
        win.openFiles(targetEditor, List.of(file));
    }

    public static void openViaDialog(EditableDocument docComp) {
        if (!LicenseChecker.isFeatureAvailable(docComp.getShell(), docComp.getAppFeature())) {
            return;
        }
        CloseRequest request = new CloseRequest();
        promptBeforeClose(docComp, request);
        if (request.cancelled) {
            return;
        }
        // The files chosen in the dialog are passed to the window unchanged.
        List fileList = chooseOpenFiles(docComp);
        AppWindow win = AppWindow.getInstance();
        win.openFiles(docComp, fileList);
    }

    public static void openFromTab(ClientHandle client) {
        Composite contentHost;
        // Without an active connection tab there is nothing to open into.
        ConnectionTab connTab = client.getActiveConnectionTab();
        if (connTab == null) {
            return;
        }
        AppTabItem tabItem = connTab.getSelectedTabItem();
        if (tabItem != null) {
            TabContentComposite contentComposite = tabItem.getContent();
            if (contentComposite instanceof IntelliShellPanel) {
                // The script task panel wraps the real editor, so the check below looks at its inner
                // content.
                contentHost = ((IntelliShellPanel) contentComposite).getInnerContent();
            } else {
                contentHost = contentComposite;
            }
            // EditableDocument content opens through the shared dialog path; a QueryEditor uses
            // its own openFile.
            if (contentHost instanceof EditableDocument) {
                openViaDialog((EditableDocument) contentHost);
            } else if (contentHost instanceof QueryEditor) {
                ((QueryEditor) contentHost).openFile();
            }
        }
    }
}
