package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ServerConnection;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.TaskHandle;
import t3.eldanex.gui.collection.ValidatorInfo;
import eldanex.mongodb.app.ConnectionController;
import dbtool.utils.export.CopyMode;
import dbtool.utils.export.CopyModePreset;
import dbtool.utils.export.ExportOptionsDialog;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.ErrorFactory;
import t3.utils.swt.WidgetUtils;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.progress.queue.JobQueue;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.DatabaseNode;
import t3.utils.transfer.ImportExportService;
import t3.utils.jobs.transfer.sink.ImportTaskWrapper;

/**
 * Builds copy jobs for selected collections and dispatches them through the
 * import/export service, collecting export targets interactively.
 *
 * <p>
 * For each selected source collection, this builder shows the export options
 * dialog, resolves a unique target name, and assembles a {@link ConnectionSettings}
 * transfer job. The assembled jobs are then handed to the import/export service,
 * and a progress task is created for each job to report completion.
 * </p>
 *
 */
public class CollectionCopier {

	/** The JobQueue of queued copy tasks. */
	private final JobQueue jobQueue;
	/** The MainController instance. */
	private final MainController mainController;
	/** The ConnectionController instance. */
	private final ConnectionController dbApp;
	/** The Shell. */
	private final Shell shell;
	/** The import/export service, initialized to perform copy/transfer operations. */
	private final ImportExportService transferManager;
	/** The ProgressJobFactory, used to build new progress tasks with optional callbacks. */
	private final ProgressJobFactory jobBuilder;

	/**
	 * Creates a new CollectionCopier instance.
	 *
	 * @param jobBuilder the factory for creating asynchronous job progress tasks
	 * @param mainController the main application controller
	 * @param dbApp the database application controller
	 * @param shell the shell used to display dialogs
	 * @param jobQueue the queue for tasks to be processed asynchronously
	 */
	public CollectionCopier(ProgressJobFactory jobBuilder,
			MainController mainController, ConnectionController dbApp,
			Shell shell, JobQueue jobQueue) {
		this.shell = shell;

		this.jobBuilder = jobBuilder;

		this.jobQueue = jobQueue;

		this.mainController = mainController;

		this.dbApp = dbApp;

		// The shell is supplied lazily through a supplier, so the service reads this field each
		// time it needs a dialog parent.
		this.transferManager = new ImportExportService(this.jobBuilder,
				ConnectionManager.getInstance().getRegistry(), () -> this.shell);

	}

	/**
	 * Dispatches copy/transfer jobs for each selected source collection.
	 *
	 * <p>
	 * Targets are collected through the interactive dialog. If no job can be
	 * copied directly, every job is run as a plain copy task. Otherwise the
	 * remaining jobs are started first, and the direct copies are started with
	 * those transfers passed along.
	 * </p>
	 *
	 * @param sourceNodes the collections selected as copy sources
	 * @param targetNode the collection node selected as the copy destination
	 * @return {@code true} if the copy jobs were started, {@code false} if the
	 * inputs were missing or empty, or no jobs were collected
	 */
	public boolean copyCollections(List sourceNodes, CollectionInfo targetNode) {

		boolean dispatched = true;

		// Nothing to copy or nowhere to copy to: no dialog is shown and no job is queued.
		if (sourceNodes == null || sourceNodes.isEmpty() || targetNode == null) {
			return false;
		}

		List targets = collectTargets(sourceNodes, targetNode);

		// A null list means the user cancelled the dialog; in that case no job from this selection
		// is started, even ones already configured.
		if (targets == null || targets.isEmpty()) {

			return false;

		}

		// Jobs are split by isSkipped: the true group holds direct copies, the false group holds
		// jobs needing a full transfer. A missing group is treated as empty below.
		Map classified = (Map) targets.stream()
			.collect(Collectors.groupingBy(t -> isSkipped((ConnectionSettings) t)));

		boolean noSkipsNeeded = true;

		// When no job qualifies for a direct copy, every job runs as an independent copy task in
		// selection order.
		if (((List) classified.getOrDefault(noSkipsNeeded, new ArrayList<>())).isEmpty()) {

			for (ConnectionSettings target : (List<ConnectionSettings>) targets) {

				ProgressTask progressTask = createProgressJob(target, false);

				ProgressTask wrappedTask = wrapJobCallbacks(progressTask, target);

				TaskHandle task = transferManager.runCollectionCopy(wrappedTask,
						target);

				wrappedTask.setHandle(task);

				progressTask.setHandle(task);

				jobQueue.enqueue(progressTask);

			}

		}

		else {

			List readyTasks = new ArrayList<>();

			// Transfers start first so their wrappers can be handed to the direct copies that
			// follow; reversing the two loops would pass an empty list.
			for (ConnectionSettings target : (List<ConnectionSettings>) classified.getOrDefault(!noSkipsNeeded, new ArrayList<>())) {

				// Transfers show indeterminate progress; direct copies below do not.
				ProgressTask progressTask = createProgressJob(target, true);

				ProgressTask wrappedTask = wrapJobCallbacks(progressTask, target);

				ImportTaskWrapper taskWrapper = transferManager
						.copyCollection(wrappedTask, target);

				// The same handle is set on both the wrapper and the inner task so either can be
				// used to control the running job.
				wrappedTask.setHandle(taskWrapper.getResult());

				progressTask.setHandle(taskWrapper.getResult());

				jobQueue.enqueue(progressTask);

				readyTasks.add(taskWrapper);

			}

			// Each direct copy receives every transfer started above, not only ones sharing its
			// target.
			for (ConnectionSettings target : (List<ConnectionSettings>) classified.getOrDefault(noSkipsNeeded, new ArrayList<>())) {

				ProgressTask progressTask = createProgressJob(target, false);

				ProgressTask wrappedTask = wrapJobCallbacks(progressTask, target);

				TaskHandle task = transferManager
						.copyCollectionTwoPass(wrappedTask, target, readyTasks);

				wrappedTask.setHandle(task);

				progressTask.setHandle(task);

				jobQueue.enqueue(progressTask);

			}

		}

		return dispatched;

	}

	/**
	 * Creates a {@link ProgressTask} describing a transfer job, optionally
	 * marked as indeterminate.
	 *
	 * @param jobToTrack the job whose source and target are described in the
	 * task descriptions
	 * @param markIndeterminate {@code true} to show an indeterminate progress
	 * operation
	 * @return the configured progress task
	 */
	private ProgressTask createProgressJob(ConnectionSettings jobToTrack,
			boolean markIndeterminate) {

		ProgressTask progressTask = jobBuilder.newBuilder()
			.title("Copy Collection - ").withOptions(ProgressOption.PROGRESS_IN_TITLE,
					ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
					ProgressOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)
			.withDescriptions(new StyledString("Source DB: ")
				.append(jobToTrack.getSourceDatabase().styledLabel()).append(" @ ")
				.append(jobToTrack.getSourceConnection().getServer().getName()),
					new StyledString("Target DB: ")
						.append(jobToTrack.getTargetDatabase().styledLabel()).append(" @ ")
						.append(jobToTrack.getTargetConnection().getServer().getName()))
			.build();

		if (markIndeterminate) {

			progressTask.markIndeterminate();

		}

		return progressTask;

	}

	/**
	 * Wraps the job callbacks to notify the progress task when the transfer
	 * completes (successfully or with an error) and refreshes the target
	 * database afterwards.
	 *
	 * @param progressTask the progress task for the job
	 * @param jobToTrack the job whose lifecycle is being tracked
	 * @return a new progress task wrapping the original with callbacks
	 */
	@SuppressWarnings("unchecked")
	private ProgressTask wrapJobCallbacks(ProgressTask progressTask,
			ConnectionSettings jobToTrack) {

		// completed and total counts, updated from the completion callback
		int[] progressMarks = new int[2];

		// Each wrapper tracks exactly one job, so the first completion callback reaches 1 of 1 and
		// finishes the task.
		int completedJobs = 0;

		int totalJobs = 1;

		progressMarks[0] = completedJobs;

		progressMarks[1] = totalJobs;

		progressTask.setProgress(completedJobs, totalJobs);

		Function onJobCompletion = (Function<String, Void>) nil -> {

			// The counter and progress widget are touched only on the UI thread, which also keeps
			// the one-element array updates from racing.
			WidgetUtils.runOnUi(() -> {

				progressMarks[0] += 1;

				if (progressMarks[0] >= progressMarks[1]) {

					progressTask.finish();

				}

				else {

					progressTask.setProgress(progressMarks[0], progressMarks[1]);

				}

				// The target database is refreshed after every completion, success or failure, so
				// newly written collections appear.
				((DatabaseMenuOwner) mainController).refreshDatabase(jobToTrack.getTargetDatabase());

			});

			return null;

		};

		Consumer onJobErrorCompletion = (Consumer<Throwable>) error -> {

			// Errors go through the same completion path, so a failed job still finishes its
			// progress task and refreshes the target.
			onJobCompletion.apply(ErrorFactory.create("", error));

		};

		ProgressTask wrappedProgressTask = jobBuilder.newBuilder()
			.withTask(progressTask).onSuccess(onJobCompletion)
			.onError(onJobErrorCompletion)
			.caption(jobToTrack.getSourceCollection().styledLabel().append(" \u2192 ")
				.append(jobToTrack.targetName))
			.withOptions(ProgressOption.ADD_PROGRESS_AT_END).build();
		return wrappedProgressTask;
	}

	/**
	 * Collects one copy job per selected source collection, presenting the
	 * interactive export dialog to resolve the target and copy format.
	 *
	 * @param sourceNodes the collections selected as copy sources
	 * @param targetNode the destination collection
	 * @return the configured copy jobs, or {@code null} if the dialog is
	 * cancelled
	 */
	private List collectTargets(List sourceNodes, CollectionInfo targetNode) {

		DatabaseNode targetDb = targetNode.getDatabase();

		ServerConnection targetConnection = targetNode.getConnection();

		// Target collection names are read once per call; names chosen for earlier jobs in this
		// batch are not added to the list, so two sources can receive the same copy name.
		List targetedForClashCheck = targetConnection
				.listCollections(targetDb.getName(), true);

		// One settings object is reused across sources; each job stores a copyState snapshot so
		// later dialog answers do not change earlier jobs.
		ConnectionSettings jobSettings = new ConnectionSettings(this);

		List jobs = new ArrayList();

		for (CollectionInfo sourceNode : (List<CollectionInfo>) sourceNodes) {

			DatabaseNode sourceDb = sourceNode.getDatabase();

			ServerConnection sourceConnection = sourceDb.getConnection();

			// While applyToAll is false, a dialog is shown for this source; once the dialog sets
			// applyToAll, the remaining sources reuse the last answers without prompting.
			if (!jobSettings.applyToAll) {

				String targetCollectionTitle = targetNode.getName();

				String newCollectionTitle = uniqueTargetName(
						targetedForClashCheck, sourceNode);

				CopyModePreset defaultCopyMode = chooseExportMode(sourceNodes,
						targetNode, targetConnection, sourceNode);

				// Any exception from either validator check is replaced by false by supplyOrDefault.
				boolean targetExists = (boolean) ValidatorInfo
					.supplyOrDefault(() -> ValidatorInfo.hasValidatorForCollection(targetConnection, targetDb.getName(),
							targetNode.getName()), false)
					&& targetExists(sourceNode);

				ExportOptionsDialog optionsDialog = new ExportOptionsDialog(
						shell, newCollectionTitle, sourceNodes.size() > 1,
						sourceNodes.size() == 1, targetExists, defaultCopyMode);

				optionsDialog.setApplyAllLabel(
						"Apply to all remaining collections");

				optionsDialog.setSourceAndTarget(sourceConnection,sourceDb.getName(),
						sourceNode.getName(), targetConnection,
						targetDb.getName(), targetNode.getName());

				// Cancelling at any source discards the whole batch.
				if (optionsDialog.open() != Window.OK) {

					return null;

				}

				jobSettings.setIncludeIndexes(optionsDialog.isIncludeIndexes());

				jobSettings.setCopyMode(optionsDialog.getMode());

				jobSettings.setClashMode(optionsDialog.getClashMode());

				jobSettings.setTargetName(optionsDialog.getTargetName());

				jobSettings.setIncludeData(optionsDialog.isIncludeData());

				jobSettings.setApplyToAll(optionsDialog.isApplyToAll());

				jobSettings.setSourceCollection(sourceNode);

				jobSettings.setSourceDatabase(sourceDb);

				jobSettings.setSourceConnection(sourceConnection);

				jobSettings.setTargetDatabase(targetDb);

				jobSettings.setTargetConnection(targetConnection);

				// Append writes into the selected target collection, overriding the title typed in
				// the dialog.
				if (jobSettings.getCopyMode() == CopyMode.APPEND) {

					jobSettings.setTargetName(targetCollectionTitle);

				}

				else if (jobSettings
					.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {

					// Creating a new target forces clashing documents to get fresh ids rather than
					// the conflict mode chosen in the dialog.
					jobSettings.setClashMode(
							ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH);

				}

				else if (jobSettings
					.getCopyMode() == CopyMode.REPLACE_TARGET) {

					jobSettings
						.setClashMode(ImportConflictMode.OVERWRITE_EXISTING);

					// Replace always overwrites the selected target collection under its own name.
					jobSettings.setTargetName(targetNode.getName());

				}

				jobs.add(jobSettings.copyState());

			}

			else {

				ConnectionSettings existingJobSettings = jobSettings
					.copyState();

				// Reused settings keep the previous source's databases and connections; only the
				// source collection and, for new targets, the title change.
				existingJobSettings.setSourceCollection(sourceNode);

				if (jobSettings
					.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {

					existingJobSettings.setTargetName(
							uniqueTargetName(targetedForClashCheck, sourceNode));

				}

				jobs.add(existingJobSettings);

			}

		}

		return jobs;

	}

	/**
	 * Selects the default export mode based on whether a single source is being
	 * copied or self-targeting a collection.
	 *
	 * @param sourceNodes the selected source collections
	 * @param targetNode the destination collection
	 * @param targetConnectionInfo the destination connection
	 * @param sourceNode the source under consideration
	 * @return the default copy-mode preset
	 */
	private CopyModePreset chooseExportMode(List sourceNodes,
			CollectionInfo targetNode, ServerConnection targetConnectionInfo,
			CollectionInfo sourceNode) {

		// With several sources the default preset is COPY_INTO_SELF even when this source differs
		// from the target.
		CopyModePreset copyMode = sourceNodes.size() == 1 ? CopyModePreset.DEFAULT
				: CopyModePreset.COPY_INTO_SELF;

		// Same database, same collection name and same connection means the source is being copied
		// onto itself.
		if (sourceNode.getDatabaseName()
			.equals(targetNode.getDatabaseName())
				&& sourceNode.getName().equals(targetNode.getName())
				&& targetConnectionInfo.isSameConnection(sourceNode
					.getConnection())) {

			copyMode = CopyModePreset.COPY_INTO_SELF;

		}

		return copyMode;

	}

	/**
	 * Derives a target collection name that does not clash with the target
	 * database contents, suffixing numeric copies when needed.
	 *
	 * @param targetedForClashCheck existing target collection names considered
	 * @param sourceNode the source collection whose name is being adapted
	 * @return a unique target name
	 */
	private String uniqueTargetName(List targetedForClashCheck,
			CollectionInfo sourceNode) {

		String newCollectionTitle = "";

		// The source name is kept when the target has no collection of that name, e.g. "users"
		// stays "users".
		if (!targetedForClashCheck.contains(sourceNode.getName())) {

			return sourceNode.getName();

		}

		// Names tried in order: "Copy_of_users", then "Copy(1)_of_users", "Copy(2)_of_users",
		// until one is unused.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {

			if (i == 0) {

				newCollectionTitle = "Copy_of_" + sourceNode.getName();

			}

			else {

				newCollectionTitle = String.format("Copy(%d)_of_%s", i,
						sourceNode.getName());

			}

			if (!targetedForClashCheck.contains(newCollectionTitle)) {

				break;

			}

		}

		return newCollectionTitle;

	}

	/**
	 * Checks whether a copy job can be copied directly and does not replace
	 * its target.
	 *
	 * @param jobToTrack the job being evaluated
	 * @return {@code true} if the job can be copied directly and its copy mode
	 * is not a target replacement
	 */
	private boolean isSkipped(ConnectionSettings jobToTrack) {

		// A replacement is never classed as a direct copy, even when the service reports it could
		// be copied directly.
		return ImportExportService.canCopyDirectly(
				jobToTrack.getSourceConnection(),
				jobToTrack.getSourceDatabase().getName(),
				jobToTrack.getSourceCollection().getName(),
				jobToTrack.getTargetConnection(),
				jobToTrack.getTargetDatabase().getName(),
				jobToTrack.getTargetName(), jobToTrack.getClashMode())
				&& jobToTrack.getCopyMode() != CopyMode.REPLACE_TARGET;

	}

	/**
	 * Looks up the validator of the given collection in its own database.
	 *
	 * @param sourceNode the collection node to look up
	 * @return {@code true} if the collection has a validator
	 */
	private boolean targetExists(CollectionInfo sourceNode) {

		// Despite the names, this looks up the source collection in the source's own database, not
		// in the target.
		MongoDatabase targetDb = sourceNode.getConnection()
			.getDatabase(sourceNode.getDatabaseName());

		String newCollectionTitle = sourceNode.getName();

		// Lookup failures are treated as not found.
		return ((Optional) ValidatorInfo
				.supplyOrDefault(() -> ValidatorInfo.findValidator(targetDb, newCollectionTitle), Optional.empty()))
					.isPresent();

	}

}
