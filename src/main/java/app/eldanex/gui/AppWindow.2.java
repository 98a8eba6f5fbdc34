package app.eldanex.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.cluster.view.ClusterTab;
import t3.cluster.view.ShardingTab;
import t3.eldanex.gui.aggregate.AggregateTab;
import t3.eldanex.gui.assistant.AssistantTab;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.compare.CompareResultTab;
import t3.eldanex.gui.compare.CompareTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskCollectionDialog;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskPanel;
import t3.eldanex.gui.logs.LogsTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.performance.PerformanceTab;
import t3.eldanex.gui.profiler.ProfilerTab;
import t3.eldanex.gui.query.editor.QueryEditorTab;
import t3.eldanex.gui.roles.RolesTab;
import t3.eldanex.gui.schema.SchemaTab;
import t3.eldanex.gui.scripts.ScriptEditorTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.status.StatusTab;
import t3.eldanex.gui.users.UsersTab;
import t3.eldanex.gui.visual.VisualQueryTab;
import eldanex.mongodb.app.ConnectionController;
import t3.home.page.HomePage;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.transfer.BsonFolderSource;
import t3.transfer.TransferProvider;
import t3.transfer.types.TransferTaskTab;
import t3.transfer.types.TransferType;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.NamedThread;
import t3.utils.Plurals;
import t3.utils.ScriptView;
import t3.utils.TabSnapshot;
import t3.utils.ValueTriple;
import t3.utils.ViewType;
import app.utils.connman.ConnectionGuard;
import app.utils.connman.ConnectionInfo;
import app.utils.docsview.DocumentsView;
import t3.utils.export.tabs.BsonArchiveImportTab;
import t3.utils.export.tabs.CsvImportTab;
import t3.utils.export.tabs.ExportTab;
import t3.utils.export.tabs.ImportTab;
import t3.utils.export.tabs.SqlImportTab;
import t3.utils.export.tabs.archive.ArchiveExportTab;
import t3.utils.export.tree.CollectionNode;
import t3.utils.export.tree.TreeNode;
import t3.utils.export.tree.ViewNode;
import t3.utils.export.ui.source.ExportSourceModel;
import t3.utils.export.ui.source.dialog.ExportSourceDialog;
import t3.utils.export.ui.task.ExportTaskPanel;
import t3.utils.files.ScriptFiles;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.history.HistoryTab;
import t3.utils.layout.TabLayoutData;
import t3.utils.model.CollectionRef;
import t3.utils.tabs.ShellUtils;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.tabs.folder.TabEntry;
import t3.utils.tabs.folder.TabFolderPanel;
import t3.utils.tasks.TaskState;
import t3.utils.tasks.view.TasksTab;

/**
 * 
 * {@link AppWindow} is the main shell window of the application.
 *
 */
public final class AppWindow implements TabLayoutData {
	/**
	 * The main shell of the application.
	 */
	static Shell mainShell;

	/**
	 * Maps each shell to its editor context.
	 */
	private final HashMap editors = new HashMap();

	private ShellContext editorPanel;

	private ConnectionController appService;

	/**
	 * Indicates if the application is currently exiting.
	 */
	private boolean exiting;

	/**
	 * Gives access to the active tab folder.
	 */
	private SessionContext activeContext;

	NavigatorHost navigator2;

	private boolean busy;

	/**
	 * Actions that open a new view, by the view's content class.
	 */
	private final Map menuMappings = new HashMap();

	/**
	 * Maps each view class to the action that opens a new view of that kind in the given shell.
	 */
	public Map createViewActions(final Shell shell) {
		final Map actions = new HashMap();
		actions.put(ShellTab.class, (Runnable) () -> openShellTab(shell));
		actions.put(CollectionTab.class, (Runnable) () -> openCollectionTab(shell));
		actions.put(VisualQueryTab.class, (Runnable) () -> openVisualQueryTab(shell));
		actions.put(AggregateTab.class, (Runnable) () -> openAggregateTab(shell));
		actions.put(SqlTab.class, (Runnable) () -> openSqlTab(shell));
		actions.put(SchemaTab.class, (Runnable) () -> openSchemaTab(shell));
		actions.put(MapReduceTab.class, (Runnable) () -> openMapReduceTab(shell));
		actions.put(ProfilerTab.class, (Runnable) () -> openProfilerTab(shell));
		actions.put(CompareTab.class, (Runnable) () -> openCompareTab(shell));
		actions.put(CompareResultTab.class, (Runnable) () -> openCompareTab(shell));
		actions.put(UsersTab.class, (Runnable) () -> openUsersTab(shell));
		actions.put(ClusterTab.class, (Runnable) () -> openClusterTab(shell));
		actions.put(ShardingTab.class, (Runnable) () -> openShardingTab(shell));
		actions.put(IndexManagerTab.class, (Runnable) () -> openIndexManagerTab(shell));
		actions.put(RolesTab.class, (Runnable) () -> openRolesTab(shell));
		actions.put(PerformanceTab.class, (Runnable) () -> openPerformanceTab(shell));
		actions.put(TransferTaskTab.class, (Runnable) () -> openTransferTaskTab(shell));
		actions.put(LogsTab.class, (Runnable) () -> openLogsTab(shell));
		actions.put(DataMaskingTab.class, (Runnable) () -> openDataMaskingTab(shell));
		actions.put(TasksTab.class, (Runnable) () -> openTasksTab(shell));
		actions.put(AssistantTab.class, (Runnable) () -> openAssistantTab(shell));
		actions.put(HistoryTab.class, (Runnable) () -> openHistoryTab(shell));
		return actions;
	}

	/**
	 * Opens a new view of the same kind as the one shown in the given tab; falls back to the home page.
	 */
	public void openNewTab(final ConnectionTab tab) {
		// Returns silently when the tab is null or disposed.
		if (isGone(tab)) {
			return;
		}
		final Shell shell = tab.getShell();
		if (ShellUtils.isDisposed(shell)) {
			return;
		}
		// A registered view action takes precedence; the specific content checks below apply only
		// when none matches.
		if (runViewAction(getContentClass(tab))) {
			return;
		}
		final QueryEditorTab queryEditor = (QueryEditorTab) lookupContent(tab, QueryEditorTab.class);
		final ScriptEditorTab scriptEditor = (ScriptEditorTab) lookupContent(tab, ScriptEditorTab.class);
		final IntelliShellTab intelliShell = (IntelliShellTab) lookupContent(tab, IntelliShellTab.class);
		if (queryEditor != null) {
			queryEditor.openNew();
		} else if (isExportView(tab)) {
			openExportView(shell);
		} else {
			final ExportTaskPanel exportTask;
			if ((exportTask = (ExportTaskPanel) lookupContent(tab, ExportTaskPanel.class)) != null) {
				openExportTask(shell, exportTask);
			} else if (lookupContent(tab, IntelliShellTab.class) != null) {
				intelliShell.openNew();
			} else if (scriptEditor != null) {
				scriptEditor.openNew();
			} else {
				final ScriptTaskPanel scriptTask;
				if ((scriptTask = (ScriptTaskPanel) lookupContent(tab, ScriptTaskPanel.class)) != null) {
					openScriptTask(shell, scriptTask);
				} else if (lookupContent(tab, StatusTab.class) == null && lookupContent(tab, StatsTab.class) == null) {
					// When the home page is already shown, only the navigation is reset, and back
					// and forward are disabled because there is no history.
					if (tab.findContent(HomePage.class) != null) {
						updateNavigation(shell, true);
						editorPanel.getNavigationBar().setBackEnabled(false);
						editorPanel.getNavigationBar().setForwardEnabled(false);
					} else {
						findEditor(shell).openPage(new HomePageFactory().create());
						// The refresh runs only after the home page has been opened in the shell's
						// editor.
						if (needsRefresh(shell)) {
							refreshAll();
						}
						updateNavigation(shell, true);
					}
				} else {
					openStatusTab(shell);
				}
			}
		}
	}

	private boolean runViewAction(final Class model) {
		if (model != null) {
			// The first key whose class is a supertype of the model wins; with a HashMap the
			// iteration order is unspecified, so a model matching two keys may run either action.
			for (Map.Entry entry : (Set<Map.Entry>) menuMappings.entrySet()) {
				if (((Class) entry.getKey()).isAssignableFrom(model)) {
					((Runnable) entry.getValue()).run();
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isGone(final ConnectionTab tc) {
		return tc == null || tc.isDisposed();
	}

	private boolean isExportView(final ConnectionTab tc) {
		return lookupContent(tc, ExportTab.class) != null || //
				lookupContent(tc, ImportTab.class) != null || //
				lookupContent(tc, ArchiveExportTab.class) != null || //
				lookupContent(tc, BsonArchiveImportTab.class) != null || //
				lookupContent(tc, SqlImportTab.class) != null || //
				lookupContent(tc, CsvImportTab.class) != null;
	}

	public boolean confirmExit() {
		// Only running user tasks that can be aborted count; other tasks do not hold up exit.
		final int operations = (int) navigator2.getTaskManager().getTasks().stream()
				.filter(op -> op.getState() == TaskState.RUNNING && op.isUserTask() && op.isAbortable()).count();
		if (operations > 0) {
			navigator2.showTasks();
			return confirmExitWithOperations(operations);
		}
		return true;
	}

	private boolean confirmExitWithOperations(final int count) {
		String message;
		// The singular wording is used only for exactly one operation; two or more use the counted
		// form.
		if (count == 1) {
			message = "There is still 1 operation running in the background.";
		} else {
			message = String.format("There are still %d operations running in the background.", count);
		}
		message += "\n\nClosing " + AppInfo.getProductName()
				+ " will abort the operations. Do you want to exit anyway?";

		return Dialogs.confirm(mainShell, "Running operations", message, "Exit");
	}

	public void markExiting() {
		exiting = true;
		appService.refreshDocsView();
	}

	public void closeThen(final Runnable task) {
		// The listener is added before close so it sees the close event and can run the task.
		mainShell.addShellListener(new CloseListener(this, task));
		mainShell.close();
	}

	public void openScripts(final ScriptView view, final List<File> selectedFiles) {
		if (selectedFiles.isEmpty()) {
			return;
		}
		new NamedThread(() -> {
			ScriptView newView = view;
			final Map<File, Exception> errors = new HashMap<>();
			final List<File> filesToRemove = new ArrayList<>();

			// Null until the user is asked; after the first answer, the same choice applies to
			// every remaining file of an unsupported type.
			Boolean skipUnsupported = null;

			for (final File file : selectedFiles) {
				if (ScriptFiles.isTooLarge(file)) {
					filesToRemove.add(file);
					continue;
				}

				Pair<Boolean, String> fileType = ScriptFiles.checkFileType(file);
				if (fileType.getFirst()) {
					// Ask only once whether files of an unsupported type are to be opened anyway
					if (skipUnsupported == null) {
						String confirmMsg = selectedFiles.size() > 1
								? "Some of the selected files type might not be supported. Do you still want to try open them?"
								: String.format(
										"The selected file is of file type '%s' and might not be supported. " + //
												"Do you still want to try open it?",
										fileType.getSecond());
						// Runs on the UI thread and blocks this worker thread until the user
						// answers; true from the dialog means open anyway, so it is negated here.
						skipUnsupported = !mainShell.getDisplay().syncCall(() -> //
						Dialogs.askQuestion( //
								AppWindow.this.getShell(), Plurals.pluralize("Unsupported file", selectedFiles.size()), confirmMsg));
					}
					if (skipUnsupported) {
						filesToRemove.add(file);
						continue;
					}
				}

				// The first file goes into the given view; each later file asks for a fresh view,
				// since newView is cleared after every successful open.
				if (newView == null) {
					newView = (ScriptView) openView(view, "openScript");
				}

				if (newView != null) {
					try {
						newView.openFile(file.getPath());
						// Cleared so the next file gets its own view; when the open throws, the
						// view is kept and reused for the following file.
						newView = null;
					} catch (final Exception e) {
						errors.put(file, e);
					}
				}
			}

			if (!filesToRemove.isEmpty()) {
				int allSelectionCount = selectedFiles.size();
				// The caller's list is changed in place, so it must be mutable.
				selectedFiles.removeAll(filesToRemove);

				// Files skipped by the user's choice get no message; otherwise the removed files
				// are reported with the size message.
				if (skipUnsupported == null || !skipUnsupported) {
					final String errorMsg = allSelectionCount > 1 //
							? "Some of the selected files are bigger than 20MB and could not be opened."
							: "The selected file is bigger than 20MB and could not be opened. Please select another file.";

					mainShell.getDisplay().asyncExec(
							() -> MessageDialog.openError(getShell(), Plurals.pluralize("Unsupported file", allSelectionCount), errorMsg));
				}

				if (selectedFiles.isEmpty()) {
					return;
				}
			}

			// Only a view opened here needs to be brought forward; the caller's own view is left
			// as it is.
			if (newView != null && newView != view) {
				final ScriptView finalView = newView;
				mainShell.getDisplay().syncExec(() -> ScriptFiles.showView(finalView));
			}

			// Show the errors raised while opening the files.
			if (!errors.isEmpty()) {
				// view is dereferenced here, so a null view combined with a failed open would
				// throw on this worker thread.
				final ViewType viewType = view.getViewType();
				mainShell.getDisplay().asyncExec(() -> Dialogs.showError(
						AppWindow.this.getShell(), viewType.getName() + " Errors", formatErrors(errors)));
			}
		}, "App::openScript").start();
	}

	public void executeFromPanel(final TabContentComposite _panel) {
		final TabFolderPanel cf = _panel.getTabFolder();
		final ConnectionTab tc = cf.getConnectionTab();
		// Saving the panel's state and restoring it into the same folder makes the tab run again
		// with what it currently holds.
		final Map content = tc.saveState(_panel.getTabItem(), true);
		tc.restoreState(cf, new TabSnapshot(content), false);
	}

	/**
	 * Opens a view like the given one on the UI thread and waits for it.
	 *
	 * @param from the view to open a new one like
	 * @param name the name of the request
	 * @return the opened view, or <code>null</code> if none was opened in time
	 */
	private Object openView(final Object from, final String name) {
		final Object monitor = new Object();
		synchronized (monitor) {
			final AtomicReference<Object> viewRef = new AtomicReference<>();
			// Views are created on the UI thread while this thread holds the monitor; the
			// callbacks can only notify once wait() releases it, so no notify is lost between
			// asyncExec and wait.
			mainShell.getDisplay().asyncExec(() -> dispatchView(from, p -> {
				viewRef.set(p);
				synchronized (monitor) {
					monitor.notify();
				}
			}, (Consumer<Exception>) e -> {
				Dialogs.showException(getShell(), "Error Opening View", e);
				synchronized (monitor) {
					monitor.notify();
				}
			}, name));
			try {
				// Wait at most 30 seconds for the view.
				monitor.wait(30000);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Null when the UI thread failed, did not answer within the wait, or the wait was
			// interrupted; callers treat null as no view opened.
			return viewRef.get();
		}
	}

	private void dispatchView(final Object from, final Consumer onSuccess,
			final Consumer onFailure, final String name) {
		if (from instanceof IntelliShellTab) {
			// A busy session cannot take another script, so a new tab is opened in the same folder
			// and its content is handed on instead.
			if (((IntelliShellTab) from).getSession().isBusy()) {
				dispatchView(((IntelliShellTab) from).getTabFolder(),
						(Consumer<TabEntry>) p -> onSuccess.accept(p.getContent()), onFailure, name);
			} else {
				onSuccess.accept(from);
			}
		} else if (from instanceof CollectionTab) {
			final CollectionTab cm = (CollectionTab) from;
			onSuccess.accept(CollectionTabs.open(
					cm.getTabFolder().getConnectionTab(), cm.getDatabaseName(), cm.getCollectionName(), cm.getConnection()));
		} else if (from instanceof QueryEditorTab) {
			onSuccess.accept(openNewQueryEditor((QueryEditorTab) from));
		} else if (from instanceof ScriptEditorTab) {
			onSuccess.accept(openNewScriptEditor((ScriptEditorTab) from));
		} else if (from instanceof MapReduceTab) {
			onSuccess.accept(openNewMapReduceTab((MapReduceTab) from));
		} else {
			// Only the listed tab kinds can serve as a prototype; any other value reaches the
			// failure callback, which shows the error dialog.
			onFailure.accept(new Exception("Unknown prototype: " + from));
		}
	}

	/**
	 * Errors are sorted by file so the message order does not follow the hash order.
	 */
	private String formatErrors(final Map<File, Exception> errors) {
		return errors.entrySet().stream() //
				.sorted(Comparator.comparing(e -> e.getKey())) //
				.map(p -> p.getKey().getName() + ": " + p.getValue().getMessage()) //
				.collect(Collectors.joining("\n"));
	}

	/**
	 * Passes the editor state to the editor context of the current shell.
	 */
	public void applyEditorState(final boolean canPaste, final boolean canUndo) {
		final ShellContext g = findEditor(getShell());
		// A disposed shell, or one with no registered context, is ignored.
		if (g != null) {
			g.updateEditActions(canPaste, canUndo);
			g.setPasteEnabled(canPaste);
		}
	}

	public ShellContext findEditor(final Shell sh) {
		if (ShellUtils.isDisposed(sh)) {
			return null;
		}
		return (ShellContext) editors.get(sh);
	}

	public Collection getEditors() {
		return editors.values();
	}

	private void disposeResources() {
		if (appService != null) {
			appService.applyPreferences();
		}
		refreshTabs();
	}

	public void openIntellishellTaskFor(final TabFolderPanel iyf) {
		final Object ti = null;
		final MainController icon = navigator2.getMainController();
		if (icon.isActive()) {
			openIntellishellTask(icon.getSelectedNodes(), iyf);
		} else {
			openIntellishellTask((List) null, iyf);
		}
	}

	public void openIntellishellTask(final List selection, final TabFolderPanel iyf) {
		if (!AppInfo.checkFeature(getShell(), Feature.INTELLISHELL_SCRIPT_TASK)) {
			return;
		}
		final List validColls = new ArrayList();
		if (CollectionUtils.isNotEmpty(selection)) {
			for (final TreeNode d : (List<TreeNode>) selection) {
				if (d instanceof CollectionNode || d instanceof ViewNode) {
					validColls.add(d);
				}
			}
		}

		// With no tree selection, or one without collection or view nodes, the user picks a
		// collection; cancelling the dialog aborts.
		if (CollectionUtils.isEmpty(selection) || CollectionUtils.isEmpty(validColls)) {
			/* If no collection selected, open a prompter dialog. */
			final ScriptTaskCollectionDialog dialog = new ScriptTaskCollectionDialog(iyf.getShell(), null);
			// Any result other than 0 counts as cancel.
			if (dialog.open() != 0) {
				return;
			}
			validColls.add(dialog.getSelectedCollection());
		}
		openIntelliShellScript(validColls, iyf);
	}

	/**
	 * Runs the export for the active tab folder.
	 */
	public void openDefault() {
		runExport(activeContext.getActiveTabFolder());
	}

	/**
	 * Exports the selection of the navigator, the current documents view, or a source chosen in a dialog.
	 *
	 * @param iyf the tab folder the export is run from
	 */
	public void runExport(final TabFolderPanel iyf) {
		if (ConnectionGuard.isRestricted()) {
			ConnectionGuard.showRestrictedMessage(getShell());
			return;
		}
		final ConnectionTab tc = iyf.getConnectionTab();
		final TabContentComposite ib = tc.getActiveContent();
		final MainController err = navigator2.getMainController();
		// The navigator selection is exported when it is active or the window is busy; otherwise a
		// documents view exports itself, or a source dialog is shown.
		if (!err.isActive() && !busy) {
			if (ib instanceof DocumentsView) {
				((DocumentsView) ib).exportDocuments();
				return;
			}
			final ExportSourceModel model = new ExportSourceModel();
			final ExportSourceDialog pro = new ExportSourceDialog(
					iyf.getShell(), model, Set.of(TransferType.EXPORT));
			final int tabId = pro.open();
			// 0 starts the wizard, 1 does nothing, and any other result opens the chosen provider.
			if (tabId == 0) {
				openExportWizard(
						model.getSourceType(), model.getSelection(), "T3WizardDialog", iyf);
			} else if (tabId != 1) {
				DocumentTabs.getInstance().openProvider(tc, (TransferProvider) pro.getSelectedProvider());
			}
			return;
		}
		err.exportSelection();
	}

	public void hideShell() {
		showDialog(getShell());
	}

	public boolean runImportAction(final TransferType type, final ValueTriple selection,
			final TabFolderPanel iyf) {
		if (getShell().isDisposed()) {
			return false;
		}
		boolean added = true;
		final MainController icon = navigator2.getMainController();
		final Pair filter = icon.getSelectedNamespaces();
		// With no selection the connection and id are null and the names are empty strings.
		final ConnectionInfo dc = selection == null ? null : (ConnectionInfo) selection.first;
		final UUID tcid = dc == null ? null : dc.getId();
		final String dbName = selection == null ? "" : (String) selection.second;
		final String colName = selection == null ? "" : (String) selection.third;
		// Import is refused here, before any tab opens, when the target is locked read-only.
		if (!checkReadOnly(
				selection, type, (PanelOwner) lookupContent(iyf.getConnectionTab(), PanelOwner.class))) {
			return false;
		}
		switch (type) {
		case JSON_IMPORT:
			openJsonImportTab(dc, dbName, colName, iyf);
			break;
		case CSV_IMPORT:
			openCsvImportTab(dc, dbName, colName, iyf);
			break;
		case COLLECTION_IMPORT:
			openCollectionImportTab(dc, dbName, colName, iyf);
			break;
		case SQL_IMPORT:
			added = openSqlImportTab(dc, dbName, colName, iyf);
			break;
		case MIGRATION_FROM_SQL:
			added = openMigrationFromSqlTab(tcid, dbName, iyf);
			break;
		case MIGRATION_TO_SQL:
			List<Pair<String, String>> namespaces = Collections.emptyList();
			if (filter != null) {
				namespaces = (List<Pair<String, String>>) filter.getSecond();
			}
			added = openMigrationToSqlTab(dc, namespaces, iyf);
			break;
		case BSON_ARCHIVE_IMPORT:
			openBsonArchiveImportTab(dc, dbName, colName, iyf);
			break;
		case BSON_FOLDER_IMPORT:
			openTab(new BsonFolderSource("", tcid), iyf);
			break;
		case DCS:
			// A comparison target collection is passed only when exactly one collection is
			// selected; otherwise null.
			final List coll = icon.getSelectedCollections();
			added = openCompareSync(dc, coll.size() != 1 ? null : (CollectionRef) coll.get(0), iyf);
			break;
		case RESCHEMA:
			if (filter != null) {
				final List<Pair<String, String>> names = (List<Pair<String, String>>) filter.getSecond();
				// The first selected namespace is used; an empty selection falls back to the names
				// from the given triple.
				if (!names.isEmpty()) {
					added = openReschemaTab(
							dc, names.get(0).getFirst(), names.get(0).getSecond(), iyf);
					break;
				}
			}
			added = openReschemaTab(dc, dbName, colName, iyf);
			break;
		case DATA_MASKING:
			ConnectionInfo dc2 = null;
			List<Pair<String, String>> names = new ArrayList<>();
			// An active navigator supplies the connection, first from the selected namespaces and
			// otherwise from the first selected collection; an inactive one uses the given triple.
			if (icon.isActive()) {
				if (filter != null) {
					dc2 = (ConnectionInfo) filter.getFirst();
					names = (List<Pair<String, String>>) filter.getSecond();
				} else {
					final List colls = icon.getSelectedCollections();
					if (!colls.isEmpty()) {
						dc2 = ((CollectionRef) colls.get(0)).getConnection();
					}
				}
			} else if (selection != null) {
				dc2 = (ConnectionInfo) selection.first;
				names.add(Pair.create((String) selection.second, (String) selection.third));
			}
			added = openDataMasking(dc2, names, iyf);
			break;
		default:
		}
		return added;
	}

	public boolean runImport(final TransferType providerType) {
		return runImportFor(providerType, activeContext.getActiveTabFolder());
	}

	public boolean runImportFor(final TransferType providerType,
			final TabFolderPanel iyf) {
		if (getShell().isDisposed()) {
			return false;
		}
		final PanelOwner ti = (PanelOwner) lookupContent(
				iyf.getConnectionTab(), PanelOwner.class);
		/*
		 * Unless the navigator is active, a collection tab supplies the source.
		 */
		final MainController err = navigator2.getMainController();
		final boolean select = err.isActive() || busy;
		// A plain collection tab supplies the source only when the navigator is neither active nor
		// busy; subclasses of CollectionTab do not qualify, because the class must match exactly.
		final ValueTriple md = //
				(select || ti == null || !ti.getClass().equals(CollectionTab.class)) ? err.getSelectedNamespace()
						: new ValueTriple(
								ti.getConnection(), ti.getDatabaseName(), ti.getCollectionName());
		return runImportAction(providerType, md, iyf);
	}

	/**
	 * @param md           the source
	 * @param providerType the type of the provider. If it {@link TransferType#ignoreReadOnly()} then return true
	 *                     immediately.
	 * @param ti           the panel of the current tab, may be <code>null</code>
	 * @return whether the action is allowed
	 */
	boolean checkReadOnly(final ValueTriple md, final TransferType providerType,
			final PanelOwner ti) {
		if (providerType.ignoreReadOnly()) {
			return true;
		}
		// Only an exact CollectionTab can apply its own locks; an id projected out blocks the
		// action unless the type ignores that.
		if (ti != null && ti.getClass().equals(CollectionTab.class)) {
			if (ti.isIdProjectedOut() && !providerType.ignoreIdFieldProjectedOut()) {
				ti.showIdProjectedOutHint();
				Dialogs.showError(getShell(),
						"Read-Only Lock",
						String.format("This collection is set to read-only by default "
								+ "as document id is projected out, %s is not allowed.",
								providerType.getDescription()));
				return false;
			} else if (ti.isReadOnly()) {
				Dialogs.showError(getShell(),
						"Read-Only Lock",
						String.format("Read-only lock has been enabled, "
								+ "%s is not allowed.",
								providerType.getDescription()));
				return false;
			} else if (!ti.isReadOnly() && md != null &&
					((ConnectionInfo) md.first).equals(ti.getConnection())) {
				final Object db = md.second;
				final Object col = md.third;
				// The names are compared by reference, so equal strings held in different objects
				// fall through to the connection-level read-only check.
				if (db == ti.getDatabaseName() &&
						col == ti.getCollectionName()) {
					return true;
				}
			}
		}
		// A read-only connection blocks the action for any source that has not already been
		// allowed above.
		if (md != null && ((ConnectionInfo) md.first).getSettings().isReadOnly()) {
			ConnectionGuard.showReadOnlyMessage(getShell(),
					providerType.getDescription());
			return false;
		}
		return true;
	}

	void runCurrent() {
		runImportDialog(activeContext.getActiveTabFolder());
	}

}
