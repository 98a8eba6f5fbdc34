package t3.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.Action;
import t3.utils.NamedThread;
import t3.utils.ScriptController;
import t3.utils.ScriptView;
import t3.utils.swt.WidgetUtils;

/**
 * Opening and saving an editor's script as a file. The file dialogs run on the UI thread; reading
 * and writing run on a worker thread, which is why the editors marshal their own widget updates.
 */
public final class ScriptFiles {

    /** Larger files would make the editor unusable, so they are not opened. */
    static final long MAX_FILE_SIZE = 20L * 1024 * 1024;

    /** File types the script editors are made for; others may be opened after a warning. */
    static final Set<String> SCRIPT_TYPES = Set.of("sql", "js", "txt", "json", "mongodb");

    private static final String[] FILTER_EXTENSIONS = {"*.sql;*.js;*.txt", "*.*"};
    private static final String[] FILTER_NAMES = {"Scripts (*.sql, *.js, *.txt)", "All files (*.*)"};

    private ScriptFiles() {
    }

    public static boolean isTooLarge(File file) {
        return file.length() > MAX_FILE_SIZE;
    }

    /**
     * @return whether the type is unsupported (first) and the file's extension, or "" for none
     *         (second)
     */
    public static Pair<Boolean, String> checkFileType(File file) {
        String type = extension(file.getName());
        return new Pair<>(!SCRIPT_TYPES.contains(type), type);
    }

    /** Brings the tab that holds the view to the front. */
    public static void showView(ScriptView view) {
        if (view instanceof Control) {
            CTabItem item = WidgetUtils.findTabItem((Control) view);
            if (item != null && !item.isDisposed()) {
                item.getParent().setSelection(item);
            }
        }
    }

    public static void runAction(ScriptController controller, Action action) {
        switch (action) {
            case OPEN:
                load(controller);
                break;
            case SAVE:
                store(controller);
                break;
            case SAVE_AS:
                storeAs(controller);
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
    }

    /** Asks for a file and loads it into the editor. */
    public static void load(ScriptController controller) {
        FileDialog dialog = new FileDialog(shellOf(controller), SWT.OPEN);
        dialog.setFilterExtensions(FILTER_EXTENSIONS);
        dialog.setFilterNames(FILTER_NAMES);
        String path = dialog.open();
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (isTooLarge(file)) {
            controller.onError("The file " + file.getName() + " is too large to open", new IOException(path));
            return;
        }
        new NamedThread(() -> {
            try {
                String contents = Files.readString(file.toPath(), StandardCharsets.UTF_8);
                if (controller.loadScript(path, contents)) {
                    controller.logOpenedFile(extension(file.getName()));
                }
            } catch (Exception e) {
                controller.onError("Unable to open " + path, e);
            }
        }, "Script - Open file").start();
    }

    /** Saves to the editor's file, or asks for one first when it has none. */
    public static void store(ScriptController controller) {
        String path = controller.getFilePath();
        if (path == null) {
            storeAs(controller);
        } else {
            write(controller, path);
        }
    }

    /** Asks for a file, makes it the editor's file, and saves to it. */
    public static void storeAs(ScriptController controller) {
        FileDialog dialog = new FileDialog(shellOf(controller), SWT.SAVE);
        dialog.setFilterExtensions(FILTER_EXTENSIONS);
        dialog.setFilterNames(FILTER_NAMES);
        dialog.setOverwrite(true);
        String current = controller.getFilePath();
        if (current != null) {
            dialog.setFileName(new File(current).getName());
            dialog.setFilterPath(new File(current).getParent());
        }
        String path = dialog.open();
        if (path == null) {
            return;
        }
        controller.setFilePath(path);
        write(controller, path);
    }

    private static void write(ScriptController controller, String path) {
        final String contents;
        try {
            contents = controller.readScript();
        } catch (Exception e) {
            controller.onError("Unable to read the script", e);
            return;
        }
        if (contents == null) {
            return;
        }
        new NamedThread(() -> {
            try {
                if (controller.saveScript(path, contents)) {
                    Display.getDefault().syncExec(() -> controller.setUnsaved(false));
                }
            } catch (Exception e) {
                Logger.warn(e, "Saving {} failed", path);
                controller.onError("Unable to save " + path, e);
            }
        }, "Script - Save file").start();
    }

    private static Shell shellOf(ScriptController controller) {
        if (controller instanceof Control) {
            return ((Control) controller).getShell();
        }
        return Display.getDefault().getActiveShell();
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
