package app.analysis.ui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.docx.template.ProgressListener;
import t3.analysis.model.AnalysisResult;
import t3.utils.FileFilter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ui.SaveFileDialog;

/**
 * Toolbar "Generate documentation": writes the shown result as a Word document (.docx) or as a
 * CSV list of the fields, whichever file type the user picks, then offers to open it.
 */
class RestoreJob extends SelectionAdapter {

	static final String TITLE = "Generate documentation";
	static final FileFilter DOCX_FILES = new FileFilter("Word Documents", "*.docx");
	static final FileFilter CSV_FILES = new FileFilter("CSV Files", "*.csv");

	final AnalysisTab tab;

	RestoreJob(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final AnalysisResult result = tab.schemaPanel.result;
		if (result == null) {
			return;
		}
		final Shell shell = tab.getShell();
		final String path = ((SaveFileDialog) new SaveFileDialog(shell, TITLE)
				.setFilters(DOCX_FILES, CSV_FILES)
				.setFileName(result.getDatabase() + "_" + result.getCollection() + ".docx"))
				.choosePath();
		if (path == null) {
			return;
		}
		final ProgressListener listener = text -> Logger.info(text);
		final CompletableFuture future = path.toLowerCase().endsWith(".csv")
				? tab.controller.loadResults(result, path, listener)
				: tab.controller.loadResultsInto(tab, result, path, listener);
		final Display display = shell.getDisplay();
		future.whenComplete((file, error) -> display.asyncExec(() -> {
			if (shell.isDisposed()) {
				return;
			}
			if (error != null) {
				MessageDialogs.showError(shell, TITLE, "Couldn't write the documentation to " + path, (Throwable) error);
			} else {
				tab.controller.showDocumentationDone(shell, TITLE, path);
			}
		}));
	}
}
