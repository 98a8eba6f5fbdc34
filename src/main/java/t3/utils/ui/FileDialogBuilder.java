package t3.utils.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FileFilter;

/**
 * Common settings of the open and save file dialogs: title, filters, proposed name and
 * folder. The setters return this builder, so calls can be chained.
 */
public abstract class FileDialogBuilder {

	protected final Shell shell;
	protected final String title;
	private FileFilter[] filters = new FileFilter[0];
	private String fileName;
	private String currentPath;

	protected FileDialogBuilder(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
	}

	public FileDialogBuilder setFilters(FileFilter... filters) {
		this.filters = filters;
		return this;
	}

	/** The file name proposed in the dialog. */
	public FileDialogBuilder setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	/** A file whose folder (and name, unless one is set) the dialog starts with; may be null. */
	public FileDialogBuilder setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
		return this;
	}

	/** Shows the dialog; the chosen path, or null when cancelled. */
	protected String open(int style) {
		final FileDialog dialog = new FileDialog(shell, style);
		dialog.setText(title);
		// Saving over an existing file is confirmed by the dialog itself.
		dialog.setOverwrite((style & SWT.SAVE) != 0);
		final String[] names = new String[filters.length];
		final String[] patterns = new String[filters.length];
		for (int i = 0; i < filters.length; i++) {
			names[i] = filters[i].getName();
			patterns[i] = filters[i].getPattern();
		}
		dialog.setFilterNames(names);
		dialog.setFilterExtensions(patterns);
		String name = fileName;
		if (currentPath != null) {
			final File current = new File(currentPath);
			dialog.setFilterPath(current.getParent());
			if (name == null) {
				name = current.getName();
			}
		}
		if (name != null) {
			dialog.setFileName(name);
		}
		return dialog.open();
	}
}
