package app.analysis.ui;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import app.docx.template.CsvSchemaExporter;
import app.docx.template.DocxReport;
import app.docx.template.ProgressListener;
import t3.analysis.docs.ReportGenerator;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.SchemaNode;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ui.FileBrowser;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Runs, saves and opens analysis results for {@link AnalysisTab}
 */
public abstract class AnalysisController {

	private Runnable refreshCallback = null;

	/**
	 * Connection manager to open connections from
	 */
	protected ConnectionManager connectionManager;

	/**
	 * Opens the documents an analysis selects: gets the result, the filter (as JSON) and the
	 * tab to open them in. The main window sets it.
	 */
	@FunctionalInterface
	public interface ReportOpener {
		void accept(Object result, Object filter, Object target);
	}

	protected ReportOpener dataSource;

	
	public AnalysisController(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	/**
	 * Running tasks keyed by their tab. All access is synchronized on this map.
	 */
	protected HashMap tasks = new HashMap<>();

	/**
	 * Called once a task ends; a missing entry is only logged.
	 */
	public void removeTask(AnalysisTab tab) {
		synchronized (tasks) {
			final FutureTask task = (FutureTask) tasks.remove(tab);
			if (task == null) {
				Logger.warn("No associated analysis task");
			}
		}
	}

	/**
	 * Called when the analysis tab is disposed
	 */
	public void cancelTask(AnalysisTab tab) {
		synchronized (tasks) {
			final FutureTask task = (FutureTask) tasks.get(tab);
			if (task == null) {
				return;
			}
			// Interrupts the running task, but the entry stays until removeTask is called.
			task.cancel(true);
		}
	}

	public abstract void runAnalysis(
			AnalysisTab owner, Shell shell, 
			AnalysisSource source, String outPath, String outName,
			AnalysisMode mode, int size, boolean sampled
	);

	public abstract void runImport(AnalysisResult result, SchemaNode node, Optional<FieldFilterProvider> count,
			ConnectionTab tab);

	public abstract void runExport(AnalysisResult result, FieldNode node, ConnectionTab tab);

	public CompletableFuture loadResults(AnalysisResult result, String path, ProgressListener listener) {
		return new CsvSchemaExporter(result)
				.exportAsync(new File(path), listener);
	}

	public CompletableFuture loadResultsInto(
			Composite parent, AnalysisResult result, String path, ProgressListener listener) {
		return new ReportGenerator(result)
									.generate(parent, new DocxReport(),
											new File(path), listener
									);
	}

	public void showDocumentationDone(Shell shell, String title, String path) {
		if (shell.isDisposed()) {
			return;
		}

		// Button indices follow the array: 0 OK, 1 open location, 2 open file. Any other value
		// does nothing.
		final int x = MessageDialogs.openChoiceDialog(
				shell,
				title, "Documentation file successfully generated.",
				2,
				new String[] {"&OK",
				"Open file &location",
				"Open &file" }, 0
		);

		if (1 == x) {
			try {
				FileBrowser.openLocation(Paths.get(path));
			} catch (Exception e) {
				MessageDialogs.showException(shell, title, e);
			}
		} else if (2 == x) {
			Program.launch(path);
		}
	}
	
	public void saveResults(AnalysisResult result, String folderName, 
			String fileName, Shell shell) {
		String region = folderName + System.getProperty("file.separator") + fileName;
		
		final Display display = shell.getDisplay();
		// Saving runs off the UI thread and holds the result's lock. Folder and file name are
		// updated only after the save succeeds, so a failed save keeps the old location.
		final NamedThread runnable = new NamedThread(() -> {
			synchronized (result) {
				try {
					result.save(region);
					result.setFolder(folderName);
					result.setFileName(fileName);
				} catch (Exception e) {
					Logger.debug(e);
					if (display.isDisposed()) {
						return;
					}
					// Errors are shown on the UI thread, and skipped if the display or shell is
					// gone.
					display.asyncExec(() -> {
						if (shell.isDisposed()) {
							return;
						}
						MessageDialogs.showError(shell, "Save Results",
								"Couldn't save analysis results to " + region, e
						);
					});
				}
			}
		}, "Controller::saveResults");
		runnable.start();
	}
	
	public void openResults(String folderName, String fileName, 
			BiConsumer consumer) {
		String region = folderName + System.getProperty("file.separator") + fileName;

		// The consumer is called from this background thread, so callers must move to the UI
		// thread themselves.
		final NamedThread runnable = new NamedThread(new OpenResultsTask(this, region, folderName, fileName, consumer), "Controller::openResults");
		runnable.start();
	}

	public void fireRefresh() {
		// No callback registered means refresh requests are ignored.
		if (refreshCallback != null) {
			refreshCallback.run();
		}
	}

	public void setRefreshCallback(Runnable refresh) {
		this.refreshCallback = refresh;
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public void setReportOpener(ReportOpener dataSource) {
		this.dataSource = dataSource;
	}
	
}
