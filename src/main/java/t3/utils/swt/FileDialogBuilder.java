package t3.utils.swt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FileFilter;

/**
 * Asks the user for a file with the platform's file dialog. A dialog given a file name saves
 * (the user may name a new file), otherwise it opens an existing one.
 */
public class FileDialogBuilder {

    private final Shell shell;
    private final String title;
    private final List<FileFilter> filters = new ArrayList<>();
    private String fileName;
    private String filterPath;
    private final int style;

    public FileDialogBuilder(Shell shell, String title) {
        this(shell, title, SWT.NONE);
    }

    protected FileDialogBuilder(Shell shell, String title, int style) {
        this.shell = shell;
        this.title = title;
        this.style = style;
    }

    public FileDialogBuilder addFilter(FileFilter... more) {
        filters.addAll(List.of(more));
        return this;
    }

    public FileDialogBuilder addFilters(FileFilter... more) {
        return addFilter(more);
    }

    public FileDialogBuilder setFilter(FileFilter filter) {
        filters.clear();
        return addFilter(filter);
    }

    public FileDialogBuilder setFilters(FileFilter[] all) {
        filters.clear();
        return addFilter(all);
    }

    public FileDialogBuilder setFileName(String name) {
        fileName = name;
        return this;
    }

    /** The folder the dialog starts in; a file path starts in the file's folder. */
    public FileDialogBuilder setFilterPath(String path) {
        if (path != null) {
            File file = new File(path);
            filterPath = file.isDirectory() || file.getParent() == null ? path : file.getParent();
        }
        return this;
    }

    public FileDialogBuilder setInitialPath(String path) {
        return setFilterPath(path);
    }

    private FileDialog dialog(int mode) {
        FileDialog dialog = new FileDialog(shell, mode);
        dialog.setText(title);
        if (!filters.isEmpty()) {
            dialog.setFilterNames(filters.stream().map(FileFilter::toString).toArray(String[]::new));
            dialog.setFilterExtensions(filters.stream().map(FileFilter::getPattern).toArray(String[]::new));
        }
        if (fileName != null) {
            dialog.setFileName(fileName);
        }
        if (filterPath != null) {
            dialog.setFilterPath(filterPath);
        }
        if ((mode & SWT.SAVE) != 0) {
            dialog.setOverwrite(true);
        }
        return dialog;
    }

    private int mode() {
        if (style != SWT.NONE) {
            return style;
        }
        return fileName != null ? SWT.SAVE : SWT.OPEN;
    }

    /** The chosen file's path, or null when the user cancelled. */
    public String chooseFile() {
        return dialog(mode()).open();
    }

    /** The chosen file, or null when the user cancelled. */
    public File open() {
        String path = chooseFile();
        return path == null ? null : new File(path);
    }

    /** The chosen files; empty when the user cancelled. */
    public List<File> chooseFiles() {
        FileDialog dialog = dialog(mode() | SWT.MULTI);
        List<File> files = new ArrayList<>();
        if (dialog.open() != null) {
            for (String name : dialog.getFileNames()) {
                files.add(new File(dialog.getFilterPath(), name));
            }
        }
        return files;
    }
}
