/*
 * Turns edits and queries from a documents view into MongoDB reads and writes, running most of
 * them as background tasks whose results reach the UI through callback objects. Edit methods first
 * check that the record's _id is loaded, then build a filter and an update document. Many single
 * writes then capture the pre-write state with DataCapture, run the update task, merge the capture
 * only when the update succeeded, and post the callback. Query methods wrap a FindQuery or
 * PagedQuery in a TaskHandle, submit a reader task to the shared executor, and register it with
 * TaskTracker and TaskMonitor. Besides the import/export delegate, the only per-instance state is
 * readOnlyPolicy, which each capture context built here consults, while selection helpers group
 * selected nodes by document and array index for copying and deletion.
 */
package app.utils.docsview;

import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import comparison.DocumentComparator;
import sync.view.SyncViewContainer;
import t3.history.async.Promises;
import app.galtator.ui.WriteMode;
import app.capture.ActionType;
import app.capture.CaptureContext;
import app.capture.CaptureResult;
import app.capture.CaptureSettings;
import app.capture.CaptureTaskBuilder;
import app.capture.DataCapture;
import app.capture.DocumentPair;
import app.capture.IndexedValue;
import app.capture.NanoTimeId;
import app.capture.UpdateType;
import t3.utils.BinaryTypeNames;
import t3.utils.CopyTarget;
import t3.utils.CurrentOpsResult;
import t3.utils.FormatOptions;
import t3.utils.FormattedText;
import t3.utils.NamedThread;
import t3.utils.ResultHandler;
import t3.utils.ValueEquality;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionTarget;
import t3.utils.connman.version.ServerVersion;
import t3.utils.diff.CompareOptions;
import app.utils.document.ArrayField;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentFieldAttribute;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import t3.utils.executor.ExecutorHolder;
import t3.utils.executor.TaskTracker;
import dbtool.utils.export.ImportConflictMode;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.mongo.compare.CompareSession;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.reader.CursorTask;
import t3.utils.reader.FindTask;
import t3.utils.reader.PageTask;
import t3.utils.reader.TaskSink;
import app.utils.uuid.async.AbstractTask;
import app.utils.uuid.async.AsyncTask;
import app.utils.uuid.async.AsyncTasks;
import app.utils.uuid.async.UpdateOutcome;
import t3.utils.mongo.transfer.CopyViewsTask;
import t3.utils.transfer.ImportExportService;
import t3.utils.parsing.JsonParseException;
import t3.utils.parsing.PathEscaper;
import t3.utils.parsing.QueryJsonParser;
import t3.utils.processing.ProcessedItem;
import t3.utils.processing.ResultProcessor;
import t3.utils.progress.ProgressNotifier;
import t3.utils.queries.find.FindQuery;
import t3.utils.query.core.PagedQuery;
import t3.utils.properties.AppSettings;
import t3.utils.swt.WidgetUtils;

/**
 * MongoDB operations behind the documents view: queries, field and array edits,
 * document updates, bulk writes and selection helpers.
 */
public final class DocsViewControllerMongo {

	/**
	 * Default policy used by the public constructor: isReadOnly returns false, so capture contexts
	 * are built as writable unless withReadOnlyPolicy supplies another check.
	 */
	private static final ReadOnlyCheck READ_WRITE = () -> false;

	/**
	 * Constant switch read by exportDocuments; while it is true every export goes to the delegate
	 * and the null branch is never taken.
	 */
	private static final boolean ENABLED = true;

	/**
	 * Import/export service that exportDocuments hands whole-collection transfers to; it is
	 * carried over unchanged into copies made by withReadOnlyPolicy.
	 */
	private final ImportExportService delegate;
	/**
	 * Package-private, so other classes in this package can read it directly; isReadOnly is asked
	 * anew each time a capture context is built, so a policy whose answer changes affects later
	 * edits.
	 */
	final ReadOnlyCheck readOnlyPolicy;

	private DocsViewControllerMongo(ImportExportService delegate, ReadOnlyCheck readOnlyPolicy) {
		this.delegate = delegate;
		this.readOnlyPolicy = readOnlyPolicy;
	}

	public DocsViewControllerMongo(ImportExportService importExportService) {
		this(importExportService, READ_WRITE);
	}

	/**
	 * Returns a fresh controller sharing the same delegate; the receiver keeps its old policy, so
	 * callers must keep using the returned instance for the new policy to apply.
	 */
	public DocsViewControllerMongo withReadOnlyPolicy(ReadOnlyCheck readOnlyPolicy) {
		return new DocsViewControllerMongo(delegate, readOnlyPolicy);
	}

	/**
	 * Convenience form with no capture settings; the boolean result means the same as in
	 * updateFieldValueOptional.
	 */
	public boolean updateFieldValue(Connection2 connection, String dbName, String collName,
			UiCallbacks callbacks, DocumentField2 field, FieldType type, Object value) {
		return updateFieldValueOptional(connection, dbName, collName,callbacks, field, type, value, Optional.empty());
	}

	/**
	 * Returns false without touching the UI when the new value is null or counts as unchanged, and
	 * true once the write has been started, before the server has answered, so failures arrive
	 * only through UpdateCallback on the UI thread.
	 */
	public boolean updateFieldValueOptional(Connection2 con, String dbName, String collName,
			UiCallbacks callbacks, DocumentField2 field, FieldType type, Object newValue, Optional<CaptureSettings> capture) {

		Object oldValue = field.getValue();

		// Checked before the equality tests so a null never reaches equals or the equivalence
		// helpers.
		if (newValue == null)
			return false;
		if (newValue.equals(oldValue))
			return false;
		// Further no-op checks beyond plain equals; if either helper reports a match, the edit
		// ends here with no write and no change to the field.
		if (ValueEquality.isEquivalent(oldValue, newValue))
			return false;
		if (ValueEquality.isNumericEqual(oldValue, newValue))
			return false;

		// The filter needs the record's _id, so an edit on a field with no record root, or on a
		// record loaded without its _id, is reported on the field together with its old value and
		// refused.
		DocumentField rootDoc = field.getRecord();
		if (rootDoc == null) {
			Logger.debug("updateFieldValue: Empty document root!" + " (" + field.describe() + ")");
			callbacks.reportValueError(field, oldValue, new Exception("Internal error"));
			return false;
		}
		if (rootDoc.findSelfField() == null) {
			Logger.debug("updateFieldValue: No document id was found (" + field.describe() + ")");
			callbacks.reportValueError(field, oldValue, new Exception("_id field is currently excluded."));
			return false;
		}
		// The _id is serialized from the loaded record so the filter matches the stored key, and
		// the $set addresses the field by the full dotted path that describe returns.
		Object docId = rootDoc.evaluateSelf(new DocumentSerializer());
		Document q = new Document("_id", docId);
		Document u = new Document("$set", new Document(field.describe(), newValue));

		// set new temp value: (restore old value on error)
		field.setValue(newValue);
		field.setType(type);
		callbacks.beginEdit(field);

		// Create callback to update UI after capture+update completes
		UpdateCallback cbk = new UpdateCallback(this, callbacks, field, oldValue);

		// Create update task
		final UpdateTask updateTask = createUpdateTask(con, dbName, collName, q, u,
				false,
				true
		);

		// Prepare capture context
		CaptureContext context = new CaptureTaskBuilder()
			.withConnection(con)
			.withCollectionName(collName)
			.withDatabaseName(dbName)
			.withEventType(ActionType.Update)
			.withUpdateType(UpdateType.FieldUpdate)
			.withReadOnly(readOnlyPolicy.isReadOnly())
			.withQuery(q)
			.withProjection(u)
			.withBypassValidation(false)
			.withUpsert(false)
			.withOrdered(false)
			.build();

		// Capture first, then update, then merge the captured state with the update result
		Promises.run(() -> {
			// Start capture (captures pre-update state)
			Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, capture));

			// Execute update
			UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(updateTask));

			// Merge the captured state only if the update succeeded
			if (!outcome.hasError()) {
				pendingCapture.ifPresent(cap -> DataCapture.onUpdated(context, cap, outcome.getUpdateResult()));
			}

			return outcome;
		}).handle((outcome, error) -> {
			// Two kinds of failure end in the same callback: an exception thrown by the capture or
			// the update task, and an outcome that carries its own error; only a clean outcome
			// passes the task's progress on.
			if (error != null) {
				cbk.setError(error);
			} else if (outcome.hasError()) {
				cbk.setError(outcome.getError());
			} else {
				cbk.setProgress(outcome.getSource().getProgress());
			}
			// The callback is posted in every case, so the edit begun with beginEdit is always
			// finished on the UI thread, either with an error or with progress from the update
			// task's source.
			callbacks.asyncExecOnUiThread(cbk);
			return null;
		});

		return true;
	}

	/**
	 * Renames the field in the view and in the stored document; returns false for an unchanged
	 * name, a name containing a dot, or a record without its _id, and true once the background
	 * rename has started.
	 */
	public boolean renameField(Connection2 con, String dbName, String collName,
								UiCallbacks callbacks,
								DocumentField2 field, String newName) {

		final String errTitle = "Rename failed";

		final String name = field.getName();
		final String oldFullPath = field.describe();

		if (name.equals(newName))
			return false;
		// MongoDB reads dots in an update path as nesting, so a name such as a.b would address a
		// nested field instead of renaming to that literal name.
		if (newName.indexOf('.') >= 0) {
			callbacks.showError(errTitle, new Exception("Field names cannot contain a '.'"));
			return false;
		}

		DocumentField rootDoc = field.getRecord();
		if (rootDoc == null) {
			Logger.error("rename field: Empty document root!");
			callbacks.reportValueError(field, name, new Exception("Internal error"));
			return false;
		}
		if (rootDoc.findSelfField() == null) {
			Logger.error("rename field: No document _id was found");
			callbacks.reportValueError(field, name, new Exception("_id field is currently excluded."));
			return false;
		}
		Object docId = rootDoc.evaluateSelf(new DocumentSerializer());
		Document q = new Document("_id", docId);

		// A field with a rename target goes through RenameElementTask using its parent's node
		// path, while other fields use a $rename update; both branches rename the local field
		// first so describe yields the new full path.
		if (field.getRenameTarget() != null) {
			DocumentField2 parent = field.getParent();
			if (parent == null) {
				callbacks.showError(errTitle, new Exception("Could not find parent of field"));
				return false;
			}

			List<? extends DocumentField2> partsList = parent.getNodePath();

			// newFullPath is read after setName, so a field at "a.b" renamed to "c" gives "a.c"
			// here while oldFullPath still holds "a.b".
			String newFullPath = null;
			field.setName(newName);
			newFullPath = field.describe();

			callbacks.beginEdit(field);
			RenameElementCallback cbk = new RenameElementCallback(this, callbacks, errTitle, field);

			final String finalNewFullPath = newFullPath;
			final String finalOldFullPath = oldFullPath;
			final String finalName = name;
			final String finalNewName = newName;
			RenameElementTask task = new RenameElementTask(this, q, con, dbName, collName, docId, partsList, finalNewName, finalName, finalOldFullPath, finalNewFullPath);
			AsyncTasks.startTask(task, callbacks, cbk);

		} else {
			field.setName(newName);
			callbacks.beginEdit(field);
			RenameCallback cbk = new RenameCallback(this, callbacks, errTitle, field, name);
			String newFullPath = field.describe();

			// Example: renaming "profile.nick" to "alias" sends {$rename: {"profile.nick":
			// "profile.alias"}} for the single document matched by _id.
			Document u = new Document("$rename", new Document(oldFullPath, newFullPath));

			// The pipeline update task also gets the new full path, and its isMulti flag is passed
			// as true even though the filter names one _id.
			final UpdateTask updateTask = createPipelineUpdateTask(con, dbName, collName, q, u, newFullPath, true);

			// Prepare capture context
			CaptureContext context = new CaptureTaskBuilder()
				.withConnection(con)
				.withCollectionName(collName)
				.withDatabaseName(dbName)
				.withEventType(ActionType.Update)
				.withUpdateType(UpdateType.FieldRename)
				.withReadOnly(readOnlyPolicy.isReadOnly())
				.withQuery(q)
				.withProjection(u)
				.withBypassValidation(false)
				.withUpsert(false)
				.withOrdered(false)
				.build();

			// Capture first, then update, then merge the captured state with the update result
			Promises.run(() -> {
				// Start capture (captures pre-update state)
				Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, Optional.empty()));

				// Execute update
				UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(updateTask));

				// Merge the captured state only if the update succeeded
				if (!outcome.hasError()) {
					pendingCapture.ifPresent(cap -> DataCapture.onUpdated(context, cap, outcome.getUpdateResult()));
				}

				return outcome;
			}).handle((outcome, error) -> {
				if (error != null) {
					cbk.setError(error);
				} else if (outcome.hasError()) {
					cbk.setError(outcome.getError());
				} else {
					cbk.setProgress(outcome.getSource().getProgress());
				}
				callbacks.asyncExecOnUiThread(cbk);
				return null;
			});
		}

		return true;
	}

	/**
	 * Re-reads one document by its _id in the background; returns null after showing an error when
	 * the record has no _id field loaded, otherwise a handle followed by TaskTracker and
	 * TaskMonitor.
	 */
	public TaskHandle refreshDocument(Connection2 connection, String database, String collection, DocumentField document, UiCallbacks callbacks) {
		if (document.findSelfField() == null) {
			final String message = "_id field is currently excluded.";
			callbacks.showError("Failed to retrieve document", new Exception(message));
			Logger.debug("refreshDocument: " + message + " (" + document.toString());
			return null;
		}
		Object docId = document.evaluateSelf(new DocumentSerializer());
		Document q = new Document("_id", docId);
		Logger.debug("q={0}", q);

		FindQuery find = FindQuery.forCollection(connection, database, collection).withFilter(q).withLimit(1);
		TaskHandle handle = new TaskHandle(find);
		// ResultCallback receives the handle, the _id and the record the refresh was asked for,
		// alongside the UI callbacks.
		TaskSink context = new ResultCallback(this, callbacks, handle, docId, document);
		FindTask task = new FindTask(connection, find, context);
		Future<?> future = ExecutorHolder.executor.submit(task);
		TaskTracker.track(handle,  future, task);
		TaskMonitor.attach(callbacks, task, future, handle);
		return handle;
	}

	/**
	 * Converts the edited tree to a Document and inserts it on a separate thread; true only means
	 * the insert was started, and any failure is passed to onFailure together with the original
	 * tree.
	 */
	public boolean insertDocument(Connection2 connection, String dbName, String collName, DocumentField document, BiConsumer onFailure) throws JsonParseException {
		document.setKeyName("_id");
		// a new document without an _id gets a fresh ObjectId
		if (document.findSelfField() == null)
			document.append(new DocumentField2("_id", FieldType.OBJECT_ID, new ObjectId()));
		Document doc = DocumentConverter.toDocument(document);
		AsyncTasks.runInThread(new InsertDocumentTask(this, connection, dbName, collName, doc), (Consumer<Throwable>) e -> onFailure.accept(e, document));
		return true;
	}

	/**
	 * Runs synchronously on the caller's thread and returns the driver's result; a failing write
	 * surfaces as an exception from bulkWrite, with the driver's default bulk options.
	 */
	public BulkWriteResult bulkWrite2(Connection2 connection, String dbname, String collName, List<Document> documents, WriteMode mode) {
		List<WriteModel<Document>> writes = buildWriteModels(documents, mode);

		MongoCollection<Document> collection = collectionOf(connection, dbname, collName);
		return collection.bulkWrite(writes);
	}

	/**
	 * OVERWRITE_EXISTING_DOCUMENTS becomes _id-keyed replaces with upsert,
	 * ALWAYS_INSERT_AS_NEW_DOCUMENTS gets fresh ids, and any other mode, including null since
	 * equals is called on the constant, inserts the documents as they are.
	 */
	private List<WriteModel<Document>> buildWriteModels(List<Document> docs, WriteMode mode) {
		if (WriteMode.OVERWRITE_EXISTING_DOCUMENTS.equals(mode)) {
			return replaceModels(docs);
		} else if (WriteMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS.equals(mode)) {
			return withNewIds(docs);
		} else {
			return insertModels(docs);
		}
	}

	/**
	 * Reads the configured id type on each call: STRING_OBJECT_ID and STRING_UUID give string
	 * forms, UUID gives a java.util.UUID, and any other setting a plain ObjectId.
	 */
	private Object generateId() {
		return switch (AppSettings.get().getIdType()) {
			case STRING_OBJECT_ID -> new ObjectId().toString();
			case STRING_UUID -> UUID.randomUUID().toString();
			case UUID -> UUID.randomUUID();
			default -> new ObjectId();
		};
	}

	/**
	 * Replaces any _id already present in place, so the caller's Document objects are changed and
	 * each is inserted as a new document.
	 */
	private List<WriteModel<Document>> withNewIds(List<Document> documents) {
		List<WriteModel<Document>> writes = new ArrayList<>(documents.size());
		for (Document doc : documents) {
			doc.put("_id", generateId());
			writes.add(new InsertOneModel<>(doc));
		}
		return writes;
	}

	private List<WriteModel<Document>> insertModels(List<Document> documents) {
		List<WriteModel<Document>> writes = new ArrayList<>(documents.size());
		for (Document doc : documents) {
			writes.add(new InsertOneModel<>(doc));
		}
		return writes;
	}

	/**
	 * Each document with an _id becomes a replace with upsert keyed on that _id: an existing
	 * document is overwritten and a missing one is inserted.
	 */
	private List<WriteModel<Document>> replaceModels(List<Document> documents) {
		List<WriteModel<Document>> writes = new ArrayList<>(documents.size());
		for (Document doc : documents) {
			// A document without _id is inserted as is, and the driver gives it a new _id.
			if (!doc.containsKey("_id")) {
				writes.add(new InsertOneModel<>(doc));
				continue;
			}
			Document q = new Document("_id", doc.get("_id"));
			writes.add(new ReplaceOneModel<>(q, doc, new ReplaceOptions().upsert(true)));
		}
		return writes;
	}

	/**
	 * Every query path in this class uses this factory, and each of them passes true for
	 * clearErrorsOnQuery.
	 */
	private TaskSink createListener(UiCallbacks callbacks, TaskHandle taskHandle, boolean clearErrorsOnQuery) {
		return new QueryCallbackHandler(this, callbacks, taskHandle, clearErrorsOnQuery);
	}

	/**
	 * Gives the offset of the first document on the last page. Example: 25 matches with a batch
	 * size of 10 make 2 full pages plus a remainder, so 3 pages and an offset of (3 - 1) * 10 =
	 * 20; counts above Integer.MAX_VALUE are refused with a message asking the user to narrow the
	 * query.
	 */
	private static int skipToLastPageOffset(long documentCount, int batchSize) {
		if (documentCount > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Current query returns too many documents (more than " + Integer.MAX_VALUE + "). Cannot skip to the end." + "\n\nPlease refine your query.");

		int intCount = (int) documentCount;

		// Calculate total pages using ceiling division
		int totalPages = intCount / batchSize;
		if (intCount % batchSize > 0) {
			totalPages++;
		}

		// Skip to the start of the last page (page number = totalPages - 1, 0-indexed)
		return (totalPages - 1) * batchSize;
	}

	/**
	 * Builds a FindQuery from the query, projection and sort text, applies the options and submits
	 * a CursorTask; anything thrown while building the query or counting matches reaches the
	 * caller before a task is submitted.
	 */
	public TaskHandle startQuery(final Connection2 connection, final String database, final String collName, final String query, final String projection, final String sort, final int skip, final int limit, boolean partial, final Collation collation, int fetchSize, int pageNo, UiCallbacks callbacks) throws Exception {
		Logger.debug(String.format("starting new query (%d , %d): query=%s projection=%s sort=%s skip=%d limit=%d", pageNo, pageNo + fetchSize - 1, query, projection, sort, skip, limit));
		FindQuery query2 = FindQuery.forCollection(connection, database, collName)
				.withQueryAndProjection(query, projection)
				.withSort(sort)
				.withSkip(skip)
				.withLimit(limit);

		// Partial results are requested only from servers at version 4.4 or later; on older
		// servers the flag is left unset without any notice.
		if (partial) {
			if (connection.isVersionAtLeast(ServerVersion.of(4,4))) {
				query2.setPartialResults(partial);
			}
		}

		if (collation != null)
			query2.setCollation(collation);

		// pageNo == -1 skips to the last page
		int skipA = pageNo;
		// Any page number other than -1 is used directly as an offset past the query's own skip,
		// so callers pass a document offset here, not a page index.
		if (pageNo == -1)
			skipA = skipToLastPageOffset(query2.countMatches(), fetchSize);

		// Example: a query skip of 5 with pageNo 40 starts reading at document 45; the CursorTask
		// also gets skipA on its own, and fetchSize serves as both batch size and page size.
		query2.setSkip(skip + skipA);
		query2.setBatchSize(fetchSize);

		TaskHandle taskHandle = new TaskHandle(query2);
		TaskSink listener = createListener(callbacks, taskHandle, true);
		CursorTask queryTask = new CursorTask(connection, query2, 0, fetchSize, skipA, listener);
		Future<?> future = ExecutorHolder.executor.submit(queryTask);
		TaskTracker.track(taskHandle, future, queryTask);
		TaskMonitor.attach(callbacks, queryTask, future, taskHandle);
		return taskHandle;
	}

	/**
	 * Restarts a prepared PagedQuery at an offset; pageA is a document offset like startQuery's
	 * pageNo, and -1 selects the last page.
	 */
	public TaskHandle startCursorQuery(final Connection2 connection, final PagedQuery query, final int fetchSize, final int pageA, UiCallbacks callbacks) {
		// Clamped to at least 1 so the page arithmetic below never divides by zero.
		final int pageSize = Math.max(fetchSize, 1);
		long documentCount;
		long pageCount;

		// pageA == -1 skips to the start of the last page
		long skip = pageA;
		// Same ceiling division as skipToLastPageOffset but in long without the size check: 25
		// matches with pageSize 10 give pageCount 3 and skip 20.
		if (pageA == -1) {
			documentCount = query.countMatches();
			pageCount = documentCount / pageSize;
			if (documentCount % pageSize > 0)
				pageCount++;
			skip = (pageCount - 1) * pageSize;
		}

		// The read starts over from the query's own skip (plus the offset), not where an earlier
		// read of the same query stopped.
		query.closeCursor();
		query.setBatchSize(pageSize);
		query.setSkip(query.getSkip() + (int) skip);

		Logger.debug(String.format("starting new query (%d , %d)", skip, pageSize));
		TaskHandle taskHandle = new TaskHandle(query);
		TaskSink listener = createListener(callbacks, taskHandle, true);
		CursorTask queryTask = new CursorTask(connection, query, 0, pageSize, (int)skip, listener);
		Future<?> future = ExecutorHolder.executor.submit(queryTask);
		TaskTracker.track(taskHandle, future, queryTask);
		TaskMonitor.attach(callbacks, queryTask, future, taskHandle);
		return taskHandle;
	}

	/**
	 * Reads one more page through a PageTask; returns null without submitting anything when no
	 * query is given.
	 */
	public TaskHandle fetchNextPage(Connection2 connection, final PagedQuery query, int skip, int pageSize, int page, UiCallbacks callbacks) {
		if (query == null) // sanity check
			return null;
		Logger.debug(String.format("retrieving next page (%d , %d)", skip, page));
		TaskHandle taskHandle = new TaskHandle(query);
		TaskSink listener = createListener(callbacks, taskHandle, true);
		PageTask pageTask = new PageTask(connection, query, skip, pageSize, page, listener);
		Future<?> future = ExecutorHolder.executor.submit(pageTask);
		TaskTracker.track(taskHandle,  future, pageTask);
		TaskMonitor.attach(callbacks, pageTask, future, taskHandle);
		return taskHandle;
	}

	/**
	 * Limit 1 returns just the first match of the parsed query and projection, delivered through
	 * the usual query listener.
	 */
	public TaskHandle findFirstDocument(final Connection2 connection, final String database, final String collName, final String query, final String projection, UiCallbacks callbacks) throws JsonParseException {
		final FindQuery query3 = FindQuery.forCollection(connection, database, collName).withQueryAndProjection(query, projection).withLimit(1);
		TaskHandle taskHandle = new TaskHandle(query3);
		TaskSink listener = createListener(callbacks, taskHandle, true);
		FindTask queryTask = new FindTask(connection, query3, listener);
		Future<?> future = ExecutorHolder.executor.submit(queryTask);
		TaskTracker.track(taskHandle,  future, queryTask);
		TaskMonitor.attach(callbacks, queryTask, future, taskHandle);
		return taskHandle;
	}

	/**
	 * Fetches a single document by a raw _id value and hands it to the caller's BiConsumer through
	 * DocumentByIdCallback.
	 */
	public TaskHandle getDocumentById(Connection2 connection, String dbName, String collName, Object docId, UiCallbacks callbacks, BiConsumer callback) {
		Document q = new Document("_id", docId);
		Logger.debug("getDoc: q={0}", q);
		FindQuery query = FindQuery.forCollection(connection, dbName, collName)
				.withFilter(q)
				.withLimit(1);

		TaskHandle context = new TaskHandle(query);
		DocumentByIdCallback sink = new DocumentByIdCallback(this, callbacks, context, callback);
		FindTask task = new FindTask(connection, query, sink);
		Future<?> future = ExecutorHolder.executor.submit(task);
		TaskTracker.track(context,  future, task);
		TaskMonitor.attach(callbacks, task, future, context);
		return context;
	}

	/**
	 * Only the filter is parsed from JSON, and a parse error is thrown before any task is created;
	 * skip and limit are applied as given.
	 */
	public TaskHandle runQueryFromJson(Connection2 connection, String database, String collection, String queryText, int skip, int limit, UiExecutor executor, ResultHandler handler) throws JsonParseException {
		Document queryObject = QueryJsonParser.parseQuery(queryText);
		FindQuery source = FindQuery.forCollection(connection, database, collection).withFilter(queryObject).withSkip(skip).withLimit(limit);

		return runQuery(source, executor, handler);
	}

	/**
	 * count2 is a one-element holder shared by CountTask and ResultAdapter; submitTask is given
	 * the shared executor for the count task and the UiExecutor for the adapter. The handle is
	 * tracked with a null task, so only the future stands for the work.
	 */
	public TaskHandle runQuery(PagedQuery source, UiExecutor executor, ResultHandler handler) {
		TaskHandle taskHandle = new TaskHandle(source);
		long[] count2 = {0};

		AsyncTask cntQry = new CountTask(this, count2, source);
		AbstractTask toJson = new ResultAdapter(this, handler, taskHandle, count2);
		Future<?> future = AsyncTasks.submitTask(ExecutorHolder.executor, cntQry, executor, toJson);
		TaskTracker.track(taskHandle, future, null);

		return taskHandle;
	}

	/**
	 * Same shape as runQuery: a one-element ProcessedItem holder is shared by ProcessTask and
	 * HandlerTask, and only the future is tracked.
	 */
	public TaskHandle runQueryWithHandler(PagedQuery source, ResultProcessor processor, UiExecutor executor, BiConsumer handler) {
		TaskHandle context = new TaskHandle(source);
		ProcessedItem[] result = {null};
		AsyncTask task = new ProcessTask(this, processor, source, result);
		AbstractTask callback = new HandlerTask(this, handler, result);
		Future<?> future = AsyncTasks.submitTask(ExecutorHolder.executor, task, executor, callback);
		TaskTracker.track(context, future, null);
		return context;
	}

	/**
	 * The \s escape keeps the space before the database error text, which a text block would
	 * otherwise strip as trailing whitespace; the second block starts with blank lines so the hint
	 * appears below the error.
	 */
	final String systemOpsErrorMessage(String errInfo) {
		return """
			Could not read current system operations.

			Database error: \s""" + errInfo + """


			Please make sure your user's roles include sufficient privileges to view current operations.""";
	}

	/**
	 * A null database becomes "" in a FindQuery named "Current Operations" that gives the handle
	 * and the result their query; the one-element dbName array is shared by CurrentOpsTask and
	 * CurrentOpsCallback.
	 */
	public TaskHandle currentOperations(Connection2 connection, String database, UiCallbacks callbacks, boolean allOperations, boolean idleConnections, CopyTarget copyTarget, Runnable runnable) {

		String dbName[] = {null};
		FindQuery query = FindQuery.forCollection(connection, database == null ? "" : database, "Current Operations");
		TaskHandle context = new TaskHandle(query);
		CurrentOpsResult result = new CurrentOpsResult(query);

		AsyncTask task = new CurrentOpsTask(this, connection, copyTarget, idleConnections, database, dbName, result, context);

		AbstractTask callback = new CurrentOpsCallback(this, callbacks, context, dbName, allOperations, result, runnable);
		Future<?> future = AsyncTasks.submitTask(ExecutorHolder.executor, task, callbacks, callback);
		TaskTracker.track(context, future, null);
		return context;
	}

	/**
	 * Returns true once StatusTask has been started; its outcome reaches the user through
	 * StatusCallback.
	 */
	public boolean runStatusTask(Connection2 dbSession, String dbName, String collName, final String text, UiCallbacks callbacks) {
		StatusTask task = new StatusTask(this, dbSession, dbName, collName, text, callbacks);
		AbstractTask callback = new StatusCallback(this, callbacks);
		AsyncTasks.startTask(task, callbacks, callback);
		return true;

	}

	private static final String INDEX_SIZE = "indexSize";

	/**
	 * Mutates and returns the same tree: each field from getFields(false) whose path is exactly
	 * indexSize gets a display attribute rendering its numeric value through
	 * BinaryTypeNames.typeName, so a nested path such as stats.indexSize does not match.
	 */
	final DocumentField formatIndexSizes(DocumentField src) {

		src.getFields(false).forEach(f -> {
			if (f.describe().equals(INDEX_SIZE)) {
				f.setAttachment(DocumentFieldAttribute.class, (DocumentFieldAttribute) () -> BinaryTypeNames.typeName((Number) f.getValue()));
			}
		});
		return src;
	}

	/**
	 * Passes every argument straight to the import/export delegate and returns the delegate's
	 * handle.
	 */
	public TaskHandle exportDocuments(Connection2 source,  String dbname, String collName,
									  TaskContext context,
									  Connection2 target, String targetDb, String targetColl,
									  ImportConflictMode sink,
									  boolean replaceTarget, boolean includeData, boolean includeIndexes) {

		if (ENABLED) {
			return delegate.transferCollection(source, dbname, collName, context, target, targetDb, targetColl, sink, replaceTarget, includeData, includeIndexes);
		} else {
			return null;
		}
	}

	/**
	 * Runs CopyViewsTask on the copy executor; its callback moves to the UI thread and shows an
	 * error or a message only while the context still treats this handle as active, so results for
	 * an inactive handle are dropped.
	 */
	public TaskHandle copyViews(ConnectionTarget connection, TaskContext context, Connection2 sourceConnection, String databaseName, String viewName) {
		TaskHandle handle = new TaskHandle();

		BiConsumer<Throwable, String> callback = (err, msg) -> WidgetUtils.asyncExec(() -> {
			if (!context.isActive(handle))
				return;
			if (err != null)
				context.showError("Copy Views", err);
			else
				context.showMessage("Copy View", msg);
		});
		CopyViewsTask task = new CopyViewsTask(sourceConnection, connection, databaseName, viewName, callback);
		Future<?> future = ExecutorHolder.copyExecutor.submit(task);
		TaskTracker.track(handle, future, task);
		TaskMonitor.attach(context, task, future, handle);
		return handle;
	}

	/**
	 * Creates a view of the given definition on the target database under targetName (copying a
	 * view to another database or connection) in the background; the progress task shows the
	 * outcome, and the target connection's model gets the new view.
	 */
	public TaskHandle copyView(app.utils.connman.ViewDefinition view, t3.utils.progress.ProgressTask progress,
			Connection2 target, String targetDb, String targetName) {
		return runTask(progress, new BackgroundTask() {
			@Override
			protected void execute() {
				try {
					// The view is created on the server before the connection model learns of it,
					// so a failed createView leaves the model unchanged and the failure goes to
					// progress.fail.
					target.getDatabase(targetDb).createView(targetName, view.viewOn, view.pipeline);
					target.addView(targetDb, new app.utils.connman.ViewSpec(targetName, view.viewOn, view.pipeline));
					progress.succeed("Copy View", "View " + view.name + " copied to " + targetDb + "." + targetName);
				} catch (RuntimeException e) {
					// Only runtime exceptions are caught, which covers the MongoDB driver's
					// exceptions.
					progress.fail("Copy View", (Throwable) e);
				}
			}
		});
	}

	/**
	 * Submits to the copy executor rather than the query executor, then tracks and monitors the
	 * task under a new handle; copyView relies on this.
	 */
	public TaskHandle runTask(TaskContext callbacks, BackgroundTask task) {
		TaskHandle handle = new TaskHandle();
		Future<?> future = ExecutorHolder.copyExecutor.submit(task);
		TaskTracker.track(handle, future, task);
		TaskMonitor.attach(callbacks, task, future, handle);
		return handle;
	}

	/**
	 * Never returns false: it returns true or throws JsonParseException. Text starting as an
	 * object is parsed strictly as one document; otherwise x chooses between document-field
	 * parsing and plain field-list parsing.
	 */
	public boolean validateJson(String editText, boolean x) throws JsonParseException {
		JsonParser2 parser = new JsonParser2();

		if (parser.isObjectStart(editText))
			parser.parseStrict(editText, true);
		else if (x) {
			parser.parseDocumentFields(editText, false, true, true);
		} else
			parser.parseFields(editText, true);
		return true;
	}

	/**
	 * Only the text of the formatted result is returned; the options decide what part of the field
	 * is shown.
	 */
	public String formatFieldForDisplay(DocumentField2 field, FormatOptions options) {
		FormattedText formatted = new DocumentSerializer().createFormatter().format(field, options);
		return formatted.text;
	}

	/**
	 * The CompareSession is both the work CompareTask runs and the object tracked and monitored
	 * for the handle; CompareCallback gets the original lists and display flags for showing
	 * results in the container.
	 */
	public TaskHandle compareDocuments(List<DocumentField2> sourceList, List<DocumentField2> targetList,
								  CompareOptions opts, boolean isUniqe,
								  Connection2 source, String sourceDb, String sourceCol,
								  Connection2 target, String targetDb, String targetCol,
								  SyncViewContainer container, boolean displayLimits, boolean displayDiffs) {

			TaskHandle h = new TaskHandle();
			CompareSession session = new CompareSession(sourceList, targetList, opts, isUniqe, source, sourceDb, sourceCol, target, targetDb, targetCol);
			CompareCallback callback = new CompareCallback(this, container, h, session, sourceList, opts, targetList, displayDiffs, displayLimits);
			Runnable task = AsyncTasks.createTask(new CompareTask(this, session), container, callback);
			Future<?> future = ExecutorHolder.executor.submit(task);
			TaskTracker.track(h, future, session);
			TaskMonitor.attach(container, session, future, h);
			return h;
	}

	/**
	 * Reads the record's key name and value from the loaded tree and starts ApplyTask with them,
	 * the node, both namespaces and the mode; returns false without starting anything when the
	 * node has no record or its key field is not loaded.
	 */
	public boolean applyToMatchingDocument(DocumentField2 rtNode, CompareOptions opts, Object mode,
							   Connection2 source, String sourceDb, String sourceCol,
							   Connection2 target, String targetDb, String targetCol,
							   SyncViewContainer container, boolean refreshAlways) {
		String idName = null;
		Object idValue = null;

		DocumentField rootDoc = rtNode.getRecord();
		if (rootDoc == null)
			return false;

		DocumentField2 idField = rootDoc.getRecordKey();
		if (idField == null)
			return false;

		idName = rootDoc.getKeyName();
		idValue = rootDoc.evaluateSelf(new DocumentSerializer());

		AsyncTasks.startTask(new ApplyTask(this, source, sourceDb, sourceCol, idName, idValue, rtNode, target, targetDb, targetCol, mode),
			container,
			new ApplyCallback(this, container, refreshAlways, rtNode));

		return true;
	}

	public boolean applyToDocumentList(List<DocumentField2> rootList, CompareOptions opts, Object mode,
										Connection2 source, String sourceDb, String sourceCol,
										Connection2 target, String targetDb, String targetCol,
										SyncViewContainer container, boolean refreshAlways) {
		// Only the first node's record supplies the key name and value for ApplyListTask; an empty
		// list, a missing record or a null key name or value returns false.
		if (rootList.isEmpty())
			return false;
		DocumentField treeRoot = rootList.get(0).getRecord();
		if (treeRoot == null)
			return false;
		Object idValue = treeRoot.evaluateSelf(new DocumentSerializer());
		String idName = treeRoot.getKeyName();

		if (idValue == null || idName == null)
			return false;
		AsyncTasks.startTask(new ApplyListTask(this, source, sourceDb, sourceCol, idName, idValue, rootList, target, targetDb, targetCol, mode),
					container,
					new ApplyListCallback(this, container, refreshAlways, rootList));

		return true;
	}

	/**
	 * Logs the command and returns the future that runAsyncDelete gives for a CommandTask.
	 */
	public CompletableFuture executeDocumentCommand(Connection2 connection, String dbName, String collectionName, Document command) {
		Logger.debug(command);
		CommandTask task = new CommandTask(this, connection, dbName, collectionName, command);
		return AsyncTasks.runAsyncDelete(task);
	}

	/**
	 * Returns without calling either callback when the field is null, is not BINARY, or holds a
	 * value that is neither byte[] nor Binary.
	 */
	public void writeBinaryFieldToFile(DocumentField2 field, File file, Consumer<Exception> onFailure, Runnable onSuccess) {
		if (field == null)
			return;
		if (field.getType() != FieldType.BINARY)
			return;
		Object o = field.getValue();
		byte[] data = null;
		if (o instanceof byte[])
			data = (byte[]) o;
		else if (o instanceof Binary)
			data = ((Binary) o).getData();
		else
			return;

		byte[] finalData = data;
		// The write runs on its own named thread, so onFailure and onSuccess are called on that
		// thread, not the UI thread; onSuccess runs only after the stream has closed without
		// error.
		new NamedThread(() -> {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(finalData);
			} catch (Exception err) {
				onFailure.accept(err);
				return;
			}
			onSuccess.run();
		}, "DocsViewControllerMongo::writeBinaryFieldToFile").start();
	}

	// field: the current edited field
	public boolean loadBinaryFieldFromFile(Connection2 source, String sourceDb, String sourceColl,
										   UiCallbacks callbacks, DocumentField2 field,
										   File file, Consumer<Exception> onFailure) {
		String errTitle = "Load binary value from file";

		if (field == null) {
			callbacks.showError(errTitle, new Exception("No field found to edit"));
			Logger.error("No field found to edit.");
			return false;
		}

		// fpath, the field's full path, goes to BinaryLoadTask together with the file, the filter
		// built from the parent's record _id and the failure handler.
		String fpath = field.describe();
		DocumentField2 dbDoc = field.getParent();
		if (dbDoc == null) {
			callbacks.showError(errTitle, new Exception("Field has no parent"));
			Logger.error("The field to edit has no parent.");
			return false;
		}
		DocumentSerializer serializer = new DocumentSerializer();
		// Locate document value to use with filter
		DocumentField2 idField = dbDoc.getRecordKey();
		if (idField == null) {
			callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
			Logger.error("The current document has no _id.");
			return false;
		}
		Object idValue = dbDoc.extractFromRecord(serializer);
		Document q = new Document("_id", idValue);
		Logger.debug("q=" + q.toString());

		AsyncTasks.startTask(
			new BinaryLoadTask(this, file, onFailure, field, fpath, source, sourceDb, sourceColl, q),
			callbacks,
			new BinaryLoadCallback(this, callbacks, errTitle, field)
		);

		return true;
	}

	// field: the current edited field
	public boolean addNewValue(Connection2 source, String sourceDb, String sourceColl,
							   UiCallbacks callbacks,
							   DocumentField2 rootParent, List<? extends DocumentField2> list, int first, DocumentField2 newField, DocumentScope applyToAllDocs, String query, Function<DocumentField2, Boolean> ignoreIfEmpty,
							   Optional<CaptureSettings> captureSettings) {
		// Sets a value at a path below rootParent built from the list entries from index first
		// onward plus the new field's name, with the scope choosing which documents get the $set;
		// returns false on early exits and true once AddValueTask has started.
		String errTitle = "Set Value";
		// Locate document value to use with filter
		DocumentField2 idField = rootParent.getRecordKey();
		if (idField == null) {
			final String message = "_id field is currently excluded.";
			callbacks.showError(errTitle, new Exception(message));
			Logger.debug("addNewValue: " + message + ": " +rootParent.describe());
			return false;
		}
		DocumentSerializer mongoEval = new DocumentSerializer();
		Object idValue = rootParent.extractFromRecord(mongoEval);


		int parts = list.size();
		boolean empty = false;
		DocumentField2 dbDoc = rootParent;
		Document filter = null;
		// Only for the current document is the loaded tree checked: the loop walks the path while
		// each step exists, and empty becomes true when the deepest existing step is not an
		// object, meaning an object must be created there first.
		if (applyToAllDocs == DocumentScope.CURRENT_DOCUMENT) {
			// walk down the path to the deepest existing object
			for (int i = first; i < parts; i++) {
				DocumentField2 p = list.get(i);
				DocumentField2 D = null;
				if (dbDoc instanceof FieldList) {
					D = dbDoc.findChild(p.getName());
				} else if (dbDoc instanceof ArrayField) {
					D = ((ArrayField)dbDoc).getElementByName(p.getName());
					if (D == null) {
						try {
							int elemCount = ((ArrayField) dbDoc).getElements().size();
							int pos = Integer.parseInt(p.getName()) + 1;
							final String fldPath = dbDoc.describe();
							callbacks.showMessage("Unsupported Operation", "The parent of the selected cell points to an array at '" + fldPath + "' with " + elemCount + " element(s).\n\n" + "To add a value here would require us to extend the array for you, which we currently do not support.\n\n" + "You can manually extend the array to have at least " + pos + " element(s) and then try again.");
							return false;
						} catch (Exception ignore) {
							empty = true;
						}
					}
				} else {
					// A step below a plain value cannot be descended, so the path is treated as
					// needing an object.
					empty = true;
					break;
				}
				if (D == null)
					break;
				dbDoc = D;
			}
			// Also covers a walk that ended on an array: only an object can take the new field
			// directly.
			if (dbDoc != null && !(dbDoc instanceof FieldList))
				empty = true;
			if (empty) {
				// ignoreIfEmpty lets the caller veto creating the object; a false answer ends the
				// edit with no write.
				if (ignoreIfEmpty != null) {
					boolean keep = ignoreIfEmpty.apply(dbDoc);
					if (!keep)
						return false;
				}
	
				// Update that sets the deepest existing step to an empty object; it reaches
				// AddValueTask as finalFilter, which stays null for other scopes and for paths
				// that already end in an object.
				Document u = new Document("$set", new Document(dbDoc.describe(), new Document()));
				filter = u;
			}
		}

		// Example: rootParent at "a", list names "b" and "c" from first 0 and a new field "d" give
		// "a.b.c.d"; with an empty root path the result is "b.c.d".
		StringBuilder sb = new StringBuilder();
		final String fpath = rootParent.describe();
		if (!fpath.isEmpty()) {
			sb.append(fpath).append('.');
		}
		for (int i = first; i < parts; i++) {
			DocumentField2 p = list.get(i);
			sb.append(p.getName()).append('.');
		}
		sb.append(newField.getName());

		String newFpath = sb.toString();

		// idQuery targets the current document and is passed to the task alongside q, whatever the
		// scope.
		Document idQuery = new Document("_id", idValue);
		Document q;
		final boolean useQuery;
		// Result-set scopes parse the view's query text and AND it with an existence test on the
		// new path, ALL_DOCUMENTS uses an empty filter that matches every document, and only
		// CURRENT_DOCUMENT leaves useQuery false.
		switch(applyToAllDocs) {
			case RESULT_SET_WITH_FIELD_NOT_PRESENT:
				try {
					q = DocumentConverter.toDocument(new JsonParser2().parseFields(query, false));
				} catch (JsonParseException e) {
					callbacks.reportError(errTitle, "Current query is invalid:\n" + query, e);
					return false;
				}

				Document notExists = new Document(newFpath, new Document("$exists", false));
				q = new Document("$and", Arrays.asList(q, notExists));

				useQuery = true;
				break;
			case RESULT_SET_WITH_FIELD_PRESENT:
				try {
					DocumentField tmp = new JsonParser2().parseFields(query, false);
					q = DocumentConverter.toDocument(tmp);
				} catch (JsonParseException e) {
					callbacks.reportError(errTitle, "Current query is invalid:\n" + query, e);
					return false;
				}

				Document exists = new Document(newFpath, new Document("$exists", 1));
				q = new Document("$and", Arrays.asList(q, exists));
				useQuery = true;
				break;
			case RESULT_SET:
				try {
					q = DocumentConverter.toDocument(new JsonParser2().parseFields(query, false));
				} catch (JsonParseException e) {
					callbacks.reportError(errTitle, "Current query is invalid:\n" + query, e);
					return false;
				}
				useQuery = true;
				break;
			case ALL_DOCUMENTS:
				q = new Document();
				useQuery = true;
				break;
			case ALL_DOCUMENTS_WITH_FIELD_PRESENT:
				q = new Document(newFpath, new Document("$exists", 1));
				useQuery = true;
				break;
			case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT:
				q = new Document(newFpath, new Document("$exists", false));
				useQuery = true;
				break;
			case CURRENT_DOCUMENT:
				q = new Document("_id", idValue);
				useQuery = false;
				break;
			default:
				q = null;
				useQuery = false;
				break;
		}

		// Reached only through the default branch, for a scope not listed in the switch.
		if (q == null)
			return false;

		// The same $set is used for every scope; only the filter q and useQuery differ.
		Document u = new Document("$set", new Document(newFpath, newField.getValue()));

		final Document finalFilter = filter;
		final Document finalq = q;

		AsyncTasks.startTask(
			new AddValueTask(this, source, sourceDb, sourceColl, finalFilter, idQuery, captureSettings, finalq, u, useQuery),
			callbacks,
			new AddValueCallback(this, callbacks, errTitle, useQuery, newFpath, rootParent)
		);

		return true;
	}

	/**
	 * Sets one field path to value across the documents chosen by the scope, either with a single
	 * update or, when useBackgroundCoversion is set, with per-value and per-type updates computed
	 * on a worker thread; returns false for early refusals and true once the work has started.
	 */
	public boolean editValue(final Connection2 source, final String sourceDb, final String sourceColl, final UiCallbacks callbacks, final DocumentField2 fld, String jsQuery, Object value, DocumentScope applyToAllDocs, boolean useBackgroundCoversion, FieldType fieldType,
			CaptureSettings capture) {

		String errTitle = "Edit Value";

		if (fld == null) {
			callbacks.showError(errTitle, new Exception("No field found to edit"));
			Logger.error("No field found to edit");
			return false;
		}

		String fpath = fld.describe();
		final DocumentField2 docRoot = fld.getParent();
		if (docRoot == null) {
			callbacks.showError(errTitle, new Exception("Field has no parent"));
			Logger.error("edit value: field has no parent");
			return false;
		}

		// An _id at the record root (isRecordRoot2) is refused because MongoDB does not allow an
		// update to change a document's _id.
		if (fld.isRecordRoot2() && fld.getName().equals("_id")) {
			callbacks.showError(errTitle, new Exception("_id field cannot be changed"));
			return false;
		}

		// Locate document value to use with filter

		DocumentField2 idField = docRoot.getRecordKey();
		if (idField == null) {
			callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return false;
		}
		
	    Object docId = docRoot.extractFromRecord(new DocumentSerializer());

	    Document q = null;
	    final boolean useQuery;
	    // Same scope handling as addNewValue, but the existence tests use the path of the field
	    // being edited.
	    switch (applyToAllDocs) {
	    case RESULT_SET_WITH_FIELD_NOT_PRESENT:
			try {
				DocumentField tmp = new JsonParser2().parseFields(jsQuery, false);
				q = DocumentConverter.toDocument(tmp);
			} catch (JsonParseException e) {
				callbacks.reportError(errTitle, "Current query is invalid:\n" + jsQuery, e);
				return false;
			}

			Document notExists = new Document(fpath, new Document("$exists", false));
			q = new Document("$and", Arrays.asList(q, notExists));
			useQuery = true;
			break;
		case RESULT_SET_WITH_FIELD_PRESENT:
			try {
				DocumentField tmp = new JsonParser2().parseFields(jsQuery, false);
				q = DocumentConverter.toDocument(tmp);
			} catch (JsonParseException e) {
				callbacks.reportError(errTitle, "Current query is invalid:\n" + jsQuery, e);
				return false;
			}
			Document exists = new Document(fpath, new Document("$exists", 1));
			q = new Document("$and", Arrays.asList(q, exists));
			useQuery = true;
			break;
		case RESULT_SET: {
			try {
				DocumentField tmp = new JsonParser2().parseFields(jsQuery, false);
				q = DocumentConverter.toDocument(tmp);
			} catch (JsonParseException e) {
				callbacks.reportError(errTitle, "Current query is invalid:\n" + jsQuery, e);
				return false;
			}
			useQuery = true;
			break;
		}
		case ALL_DOCUMENTS: {
			q = new Document();
			useQuery = true;
			break;
		}
		case ALL_DOCUMENTS_WITH_FIELD_PRESENT: {
			q = new Document(fpath, new Document("$exists", 1));
			useQuery = true;
			break;
		}
		case ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT: {
			q = new Document(fpath, new Document("$exists", false));
			useQuery = true;
			break;
		}
		case CURRENT_DOCUMENT: {
			q = new Document("_id", docId);
			useQuery = false;
			break;
		}
		default: {
			useQuery = false;
		}
		}

		// Multi-document edits flag the progress notifier as a bulk update before any work starts.
		if (useQuery) {
			ProgressNotifier.INSTANCE.markBulkUpdate();
		}


		final AbstractTask cbk = createEditCallback(callbacks, fld, errTitle, fpath, useQuery);
		if (useBackgroundCoversion) {
			final Document finalq = q;
			// Runs on its own thread: reads every matching document in batches of 1000 and builds
			// one update per distinct value for skippable types and one per BSON type for the
			// others, each restricted to documents that still match the scope filter.
			Runnable bgTask = () -> {
				NanoTimeId captureGroup = new NanoTimeId();
				List<Optional<CaptureResult>> pendingCaptures = new ArrayList<>();
				List<CaptureContext> captureContexts = new ArrayList<>();
				Set<Object> idsToUpdate = new LinkedHashSet<>();
				FindIterable<Document> docs = collectionOf(source, sourceDb, sourceColl).find(finalq);
				docs.batchSize(1000);
				MongoCursor<Document> cursor = docs.iterator();
				DocumentSerializer serializer = new DocumentSerializer();
				List<UpdateTask> tasks = new ArrayList<>();

				// types that already got their type-specific update
				Set<FieldType> processedTypes = new HashSet<>();
				int count = 0;

				while (cursor.hasNext()) {
					count++;
					// readFieldValue advances the cursor, so each turn of the loop consumes
					// exactly one document; count includes documents skipped further down.
					Object idValue = readFieldValue(fpath, cursor);
					final FieldType type = serializer.typeOf(idValue);
					final boolean isSkippable = DocumentSerializer.isSkippable(type);
					Document filter;
					Document update;
					// For skippable types, documents whose value already has the target type are
					// left alone, and each distinct current value is converted once and written
					// with a filter on that exact value, so duplicates share one update.
					if (isSkippable) {
						if (serializer.typeOf(value).equals(type))
							continue; // no need to convert

						if (idsToUpdate.contains(idValue))
							continue;

						// Convert value from its current bson-type to the field's type.
						Object convertedValue = serializer.convert(type, idValue, serializer.typeOf(value));
						idsToUpdate.add(idValue);
						if (convertedValue != null)
							update = new Document("$set", new Document(fpath, convertedValue));
						else {
							update = new Document("$set", new Document(fpath, value));
						}
						filter = new Document("$and", Arrays.asList(
							finalq,
							new Document(fpath, idValue)));

					} else {
						// Process each type only once
						if (processedTypes.contains(type))
							continue;
						// For other types the first document seen of each type produces a single
						// update filtered by $type, which also covers every later document of that
						// type.
						processedTypes.add(type);

						// Restrict the original query to documents where the field has this type
						filter = new Document("$and", Arrays.asList(
							finalq,
							new Document(fpath, new Document("$type", type.getMongoTypeId()))));

						update = new Document("$set", new Document(fpath, value));
					}

					// Create update task
					UpdateTask updateTask = createUpdateTask(source, sourceDb, sourceColl, filter, update, true, false);

					// All captures of this conversion share one capture group
					CaptureContext context = new CaptureTaskBuilder()
						.withActionId(captureGroup)
						.withConnection(source)
						.withCollectionName(sourceColl)
						.withDatabaseName(sourceDb)
						.withEventType(ActionType.Update)
						.withUpdateType(UpdateType.FieldUpdate)
						.withReadOnly(readOnlyPolicy.isReadOnly())
						.withQuery(filter)
						.withProjection(update)
						.withBypassValidation(true)
						.withUpsert(false)
						.withOrdered(false)
						.build();

					// Capture before the update is run
					Optional<CaptureResult> pendingCapture = (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, Optional.ofNullable(capture)).join();
					// Each capture is waited on here, before any of the collected updates is
					// published, and stored in the same order as its update task.
					pendingCaptures.add(pendingCapture);
					captureContexts.add(context);

					tasks.add(updateTask);

				}
				// count is the number of documents read, not the number of updates built.
				final AbstractTask cbk2 = createBatchCallback(callbacks, errTitle, fpath, count, tasks);

				// Updates start only after the cursor is exhausted; ResultSubscriber gets the
				// capture contexts and pending captures in the same order as the tasks.
				AsyncTasks.publish(tasks).subscribe(new ResultSubscriber(this, callbacks, count, cbk2, captureContexts, pendingCaptures));
			};

			NamedThread bg = new NamedThread(bgTask, "field_conversion_worker");
			bg.start();
		} else {

			final boolean finalUseQuery = useQuery;
			Document u = new Document("$set", new Document(fpath, value));

			// One update for the whole scope: isMulti follows useQuery, and the pipeline flag is
			// set only for the current document.
			UpdateTask task = createUpdateTask(source, sourceDb, sourceColl, q, u, finalUseQuery, !finalUseQuery);

			// Prepare capture context
			CaptureContext context = new CaptureTaskBuilder()
				.withConnection(source)
				.withCollectionName(sourceColl)
				.withDatabaseName(sourceDb)
				.withEventType(ActionType.Update)
				.withUpdateType(UpdateType.FieldUpdate)
				.withReadOnly(readOnlyPolicy.isReadOnly())
				.withQuery(q)
				.withProjection(u)
				.withBypassValidation(finalUseQuery)
				.withUpsert(false)
				.withOrdered(false)
				.withFieldType(fieldType)
				.build();

			// Capture first, then update, then merge the captured state with the update result
			Promises.run(() -> {
				// Start capture (captures pre-update state)
				Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, Optional.ofNullable(capture)));

				// Execute update
				UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(task));

				// Merge the captured state only if the update succeeded
				if (!outcome.hasError()) {
					pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, outcome.getUpdateResult()));
				}

				return outcome;
			}).handle((outcome, error) -> {
				// Set result/error for callback handling
				if (error != null) {
					cbk.setError(error);
				} else if (outcome.hasError()) {
					cbk.setError(outcome.getError());
				} else {
					cbk.setProgress(outcome.getSource().getProgress());
				}
				callbacks.asyncExecOnUiThread(cbk);
				return null;
			});
		}

		return true;
	}



	private AbstractTask createEditCallback(UiCallbacks callbacks, DocumentField2 fld, String errTitle, String fpath, boolean useQuery) {
		return new EditCallback(this, callbacks, errTitle, useQuery, fpath, fld);
	}

	private AbstractTask createBatchCallback(final UiCallbacks callbacks, String errTitle, final String fpath, final int count, List<?> tasks) {
		return new EditListener(this, callbacks, errTitle, fpath);
	}

	/**
	 * Walks a dotted path through nested Documents of the next cursor result. Example: "a.b" on
	 * {a: {b: 5}} returns 5, while "a.c" stops with null at the first missing part.
	 */
	private Object readFieldValue(String fieldName, MongoCursor<Document> cursor) {
		Object idVal = cursor.next();
		for (String part: fieldName.split("\\.")) {
			idVal = ((Document) idVal).get(part);
			if (idVal == null)
				break;
		}
		return idVal;
	}

	final MongoCollection<Document> collectionOf(Connection2 connection, String dbName, String collName) {
		return connection.getDatabase(dbName).getCollection(collName);
	}

	/**
	 * Renames a field across a scope with $rename; a field with a rename target is handed to
	 * renameField, which touches only the current document whatever the scope.
	 */
	public boolean renameFieldInScope(Connection2 source, String sourceDb, String sourceColl,
				UiCallbacks callbacks, DocumentField2 oldField, String query, String newName, DocumentScope replaceInAllDocs, 
				CaptureSettings capture) {

		String errTitle = "Rename Field";

		DocumentField2 parent = oldField.getParent();
		// Only fields whose direct parent is an object can be renamed here.
		if (! (parent instanceof FieldList) ) {
			callbacks.showError(errTitle, new Exception("Field has no Object parent"));
			return false;
		}
		DocumentField2 idField = parent.getRecordKey();
		if (idField == null) {
			callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
			return false;
		}

		final boolean failOverArray = oldField.getRenameTarget() != null;
		String parentName = parent.describe();
		// Example: parent "profile" and new name "alias" give "profile.alias"; a top-level field
		// just gets the new name.
		String newFullPath = parentName.isEmpty() ? newName : parentName + '.' + newName;

		// An unchanged name returns false only after the parent and _id checks have passed.
		if (oldField.getName().equals(newName))
			return false;

		if (failOverArray) {
			return renameField(source, sourceDb, sourceColl, callbacks, oldField, newName);
		}


		final boolean useQuery;
		Document q;
		if (replaceInAllDocs == DocumentScope.CURRENT_DOCUMENT) {
			DocumentSerializer mongoEval = new DocumentSerializer();
			Object idValue = parent.extractFromRecord(mongoEval);
			q = new Document("_id", idValue);
			useQuery = false;
		} else {
			// Documents that have the field and whose parent is not an array with elements
			Document fieldExists = new Document(oldField.describe(), new Document("$exists", 1));
			// Keeps documents that have the field and whose parent holds no array element, since
			// $rename cannot address fields inside arrays.
			Document parentNotArray = buildNotEmptyArrayFilter(parentName);
			q = new Document("$and", Arrays.asList(fieldExists, parentNotArray));
			if (replaceInAllDocs == DocumentScope.RESULT_SET) {
				JsonParser2 parser = new JsonParser2();
				try {
					DocumentField queryFilter = parser.parseFields(query, false);
					// The user's query is ANDed with the built conditions, so its own clauses are kept.
					q = new Document("$and", Arrays.asList(DocumentConverter.toDocument(queryFilter), fieldExists, parentNotArray));
				} catch (JsonParseException e) {
					callbacks.reportError(errTitle, "Current query is invalid:\n" + query, e);
					return false;
				}
			}
			useQuery = true;
		}

		String fpath = oldField.describe();
		Document u = new Document("$rename", new Document(fpath, newFullPath));

		AsyncTasks.startTask(
			new RenameTask(this, source, sourceDb, sourceColl, q, u, useQuery, capture, !useQuery),
			callbacks,
			new RenameResultCallback(this, callbacks, errTitle, useQuery, newFullPath, oldField, newName)
		);

		return true;
	}

	/**
	 * Adds a field to parent with value; returns the full path once the write has started, or null
	 * when the _id is missing or the query text is invalid. Scoped adds target documents lacking
	 * the field, while the current document gets a pipeline update and AddFieldCallback.
	 */
	public String addField(Connection2 source, String sourceDb, String sourceColl, UiCallbacks callbacks, FieldList parent, 
				String queryRequest, FieldType type, String field, Object value, DocumentScope applyToAll) {
		
		String errTitle = "Add Field";

		DocumentField2 idField = parent.getRecordKey();
		if (idField == null) {
			callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
			return null;
		}
		
		DocumentSerializer mongoEval = new DocumentSerializer();
		Object idValue = parent.extractFromRecord(mongoEval);

		final boolean useQuery;
		Document q;
		final String parentName = parent.describe();
		// Example: parent "profile" and field "age" give "profile.age"; a field on the document
		// root keeps its bare name.
		final String fullPath = (parentName.isEmpty())  ? field : parentName + '.' + field;
		if (applyToAll == DocumentScope.CURRENT_DOCUMENT) {
			useQuery = false;
			q = new Document("_id", idValue);
		} else {
			useQuery = true;
			// Matches documents where the path is absent and, for nested paths, the parent passes
			// buildArrayFieldQuery; a result-set scope also ANDs in the user's query.
			q = buildAbsentFieldQuery(parentName, field);
			if (applyToAll == DocumentScope.RESULT_SET) {
				JsonParser2 parser = new JsonParser2();
				try {
					DocumentField tmp = parser.parseFields(queryRequest, false);
					Document queryFilter = DocumentConverter.toDocument(tmp);
					// The user's query is ANDed with the built filter, so neither overrides the other.
					q = new Document("$and", Arrays.asList(q, queryFilter));
				} catch (JsonParseException e) {
					callbacks.reportError(errTitle, "Current query is invalid:\n" + queryRequest, e);
					return null;
				}
			}
		}


		Document u = new Document("$set", new Document(fullPath, value));

		if (useQuery) {
			// isMulti also turns on bypassing document validation in the capture context, as other
			// multi-document edits here do.
			final boolean isMulti = true;
			final UpdateTask task = createUpdateTask(source, sourceDb, sourceColl, q, u, isMulti, false);

			AddFieldArrayCallback cbk = new AddFieldArrayCallback(this, callbacks, errTitle, fullPath);

			// Prepare capture context
			CaptureContext context = new CaptureTaskBuilder()
				.withConnection(source)
				.withCollectionName(sourceColl)
				.withDatabaseName(sourceDb)
				.withEventType(ActionType.Update)
				.withUpdateType(UpdateType.FieldUpdate)
				.withReadOnly(readOnlyPolicy.isReadOnly())
				.withQuery(q)
				.withProjection(u)
				.withBypassValidation(isMulti)
				.withUpsert(false)
				.withOrdered(false)
				.build();

			// Capture first, then update, then merge the captured state with the update result
			Promises.run(() -> {
				// Start capture (captures pre-update state)
				Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, Optional.empty()));

				// Execute update
				UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(task));

				// Merge the captured state only if the update succeeded
				if (!outcome.hasError()) {
					pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, outcome.getUpdateResult()));
				}

				return outcome;
			}).handle((outcome, error) -> {
				// Set result/error for callback handling
				if (error != null) {
					cbk.setError(error);
				} else if (outcome.hasError()) {
					cbk.setError(outcome.getError());
				} else {
					cbk.setProgress(outcome.getSource().getProgress());
				}
				callbacks.asyncExecOnUiThread(cbk);
				return null;
			});
		} else {
			// The UI node is built before the write: arrays and objects come up empty, and other
			// types carry the value.
			DocumentField2 toAdd = newField(field, type, value);

			final UpdateTask task = createPipelineUpdateTask(source, sourceDb, sourceColl, q, u, fullPath, true);

			AddFieldCallback chg = new AddFieldCallback(this, callbacks, errTitle, parent, toAdd);

			// Prepare capture context
			CaptureContext context = new CaptureTaskBuilder()
				.withConnection(source)
				.withCollectionName(sourceColl)
				.withDatabaseName(sourceDb)
				.withEventType(ActionType.Update)
				.withUpdateType(UpdateType.FieldUpdate)
				.withReadOnly(readOnlyPolicy.isReadOnly())
				.withQuery(q)
				.withProjection(u)
				.withBypassValidation(false)
				.withUpsert(false)
				.withOrdered(false)
				.build();

			// Capture first, then update, then merge the captured state with the update result
			Promises.run(() -> {
				// Start capture (captures pre-update state)
				Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, Optional.empty()));

				// Execute update
				UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(task));

				// Merge the captured state only if the update succeeded
				if (!outcome.hasError()) {
					pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, outcome.getUpdateResult()));
				}

				return outcome;
			}).handle((outcome, error) -> {
				// Set result/error for callback handling
				if (error != null) {
					chg.setError(error);
				} else if (outcome.hasError()) {
					chg.setError(outcome.getError());
				} else {
					chg.setProgress(outcome.getSource().getProgress());
				}
				callbacks.asyncExecOnUiThread(chg);
				return null;
			});
		}
		return fullPath;
	}




	/**
	 * Unsets a field with $unset: a null query means only the current document, an empty query
	 * means {} and so every document, and any other text is parsed as the filter; updateDocs and
	 * updateArrays reach the update task as its limits.
	 */
	public boolean removeField(final Connection2 source, final String sourceDb, final String sourceColl, final UiCallbacks callbacks, final DocumentField2 oldField, 
			final String query, final int updateDocs, final int updateArrays, final CaptureSettings capture) {

		String errTitle = "Remove Field";

		// An object parent is required even when the scope is a query.
		if (! (oldField.getParent() instanceof FieldList) ) {
			callbacks.showError(errTitle, new Exception("Removed field has no object parent"));
			return false;
		}
		Document q;
		final boolean useQuery = query != null;
		if (!useQuery) {
			DocumentField2 tree = oldField;
			DocumentField2 idField = tree.getRecordKey();
			if (idField == null) {
				callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
				return false;
			}
			DocumentSerializer mongoEval = new DocumentSerializer();
			Object idValue = oldField.extractFromRecord(mongoEval);
			q = new Document("_id", idValue);
		} else {
			String text = query.isEmpty() ? "{}" : query;
			DocumentField filter;
			try {
				filter = new JsonParser2().parseFields(text, false);
				q = DocumentConverter.toDocument(filter);
			} catch (Exception e) {
				callbacks.reportError(errTitle, "error parsing query", e);
				return false;
			}
		}
		// $unset ignores the value it is given, so an empty string is enough.
		Document u = new Document("$unset", new Document(oldField.describe(), ""));

		final AbstractTask cbk3 = new RemoveFieldCallback(this, callbacks, errTitle, useQuery, oldField);
		UpdateTask task2 = createUpdateTaskWithLimits(source, sourceDb, sourceColl, q, u, useQuery, true, updateDocs, updateArrays);

		// Pass field type from the field being removed
		CaptureContext context2 = new CaptureTaskBuilder()
			.withConnection(source)
			.withCollectionName(sourceColl)
			.withDatabaseName(sourceDb)
			.withEventType(ActionType.Update)
			.withUpdateType(UpdateType.FieldRemove)
			.withReadOnly(readOnlyPolicy.isReadOnly())
			.withQuery(q)
			.withProjection(u)
			.withFieldType(oldField.getType())  // Field type for display
			.withBypassValidation(useQuery)
			.withUpsert(false)
			.withOrdered(false)
			.build();

		// Capture first, then remove, then merge the captured state with the update result
		Promises.run(() -> {
			// Start capture (captures pre-remove state)
			Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context2, Optional.ofNullable(capture)));

			// Execute remove
			UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(task2));

			// Merge the captured state only if the remove succeeded
			if (!outcome.hasError()) {
				pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context2, captureResult, outcome.getUpdateResult()));
			}

			return outcome;
		}).handle((outcome, error) -> {
			// Set result/error for callback handling
			if (error != null) {
				cbk3.setError(error);
			} else if (outcome.hasError()) {
				cbk3.setError(outcome.getError());
			} else {
				cbk3.setProgress(outcome.getSource().getProgress());
			}
			callbacks.asyncExecOnUiThread(cbk3);
			return null;
		});

		return true;
	}


	/**
	 * Deletes the given documents with one $in filter on their _id values in set order, skipping
	 * records whose id evaluates to null; with no ids at all the filter is null. The map of
	 * partial selections is handed to DeleteByIdsTask alongside.
	 */
	public CompletableFuture deleteDocumentsByIds(Connection2 connection, String dbName, String collName,
			LinkedHashSet<DocumentField> docs, LinkedHashMap<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> map) {
		List<Object> params = new ArrayList<>();

		DocumentSerializer mongoEval = new DocumentSerializer();
		for (DocumentField doc : docs) {
			Object id = doc.extractFromRecord(mongoEval);
			if (id != null)
				params.add(id);
		}
		Document filter = params.isEmpty() ? null : new Document("_id", new Document("$in", params));
		Logger.debug(filter);
		DeleteByIdsTask task = new DeleteByIdsTask(this, connection, dbName, collName, filter, map);
		return AsyncTasks.runAsyncDelete(task);
	}

	/**
	 * supplyAsync without an executor runs the delete on the common fork-join pool, and any error
	 * completes the future exceptionally.
	 */
	public CompletableFuture deleteMany2(Connection2 connection, String dbName, String collName, Document filter) {
		 return CompletableFuture.supplyAsync(() -> collectionOf(connection, dbName, collName).deleteMany(filter));
	}


	/**
	 * options serves as the filter; without usePipeline the update document is applied as is, with
	 * it the stages are read from its updatePipe list, and multiDocs picks updateMany over
	 * updateOne.
	 */
	public CompletableFuture updateDocumentsAsync(Connection2 connection, String dbName, String collName,
				 Document options, Document updateObject, boolean usePipeline, boolean upsert, boolean multiDocs) {

		CompletableFuture<UpdateResult> future = CompletableFuture.supplyAsync(() -> {
			UpdateResult result = null;
			MongoCollection<Document> collection = collectionOf(connection, dbName, collName);

			if (!usePipeline) {
				result = applyUpdate(collection, multiDocs, upsert, options, updateObject);
			} else {
				// Use aggregate pipeline update: [{...}, {...}, {...}]
				List<Document> pipeline;
				try {
					pipeline = updateObject.getList("updatePipe", Document.class);
				} catch (Exception e) {
					// A value under updatePipe that getList cannot read as documents ends the
					// future exceptionally with this message.
					throw new IllegalStateException("Need an array with valid aggregation stages.");
				}

				result = applyPipelineUpdate(collection, multiDocs, upsert, options, pipeline);
			}
			return result;
		});

		return future;
	
	}

	/**
	 * Both JSON texts are parsed on the caller's thread, so syntax errors throw before any task
	 * starts; a null parse result ends the call with no work and no callback.
	 */
	public void updateDocumentsFromJson(Connection2 connection, String dbName, String collName, String queryString, String updateDocumentString, boolean usePipeline, boolean upsert, boolean multiDocs, UiExecutor executor, Function pageNoConverter, BiConsumer resultHandler) throws JsonParseException {
		Document options = QueryJsonParser.parseQuery(queryString);
		Document updateObject = QueryJsonParser.parseUpdate(updateDocumentString, true);

		Logger.debug("update: q=" + options + " u=" + updateObject + " usePipe=" + usePipeline + " upsert=" + upsert + " multi=" + multiDocs);
		if (options == null || updateObject == null)
			return;

		var updateUC = new UpdateTaskFromJson(this, connection, dbName, collName, usePipeline, multiDocs, upsert, options, updateObject);
		var resultHandler2 = new UpdateCallbackFromJson(this, resultHandler, pageNoConverter);

		AsyncTasks.startTask(updateUC, executor, resultHandler2);
	}


	/**
	 * Returns null for a null field or any formatting failure; OBJECT_ID_DATE gives the formatted
	 * creation time held in an ObjectId, or "" for any other value.
	 */
	public String formatForCopy(DocumentField2 field, DocsCopyTarget format) {

		if (field == null)
			return null;
		DocumentSerializer serializer = new DocumentSerializer();

		try {
			return switch(format) {
			case VALUE_AS_TEXT -> serializer.formatValueText(field);
			case VALUE -> serializer.createFormatter().format(field, FormatOptions.FIELD_VALUE_ONLY).text;
			case FIELD -> serializer.createFormatter().format(field, FormatOptions.FIELD_WITH_FULL_PATHNAME).text;
			case FIELD_PATH -> PathEscaper.ESCAPER.escape(field.describe());
			case OBJECT_ID_DATE -> {
				String objectId = "";
				Object idVal = field.getValue();
				if (idVal instanceof ObjectId) {
					objectId = serializer.formatDate(serializer.objectIdToDate((ObjectId) idVal));
				}
				yield objectId;
			}
			default -> {
				Logger.warn("Unhandled copy format {0}, default to JSON with full path", format);
				yield serializer.createFormatter().format(field, FormatOptions.FIELD_WITH_FULL_PATHNAME).text;
			}};
		} catch (Exception e) {
			Logger.error("Failed to serialize to clipboard from tree: " + e.getMessage());
			return null;
		}
	}


	/**
	 * Builds clipboard text: whole documents first, one per line, then each partially selected
	 * document's fields followed by its array elements by index, each set off by a comma and
	 * newline. Example: one document plus two elements give the document, then ",\n" and the first
	 * element, then ",\n" and the second.
	 */
	public String serializeSelection(List<DocumentField2> selectables) {
		LinkedHashSet<DocumentField> docs = new LinkedHashSet<>();
		LinkedHashMap<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> arrays = new LinkedHashMap<>();
		DocumentSerializer serializer = new DocumentSerializer();

		// No stats object is passed because only the grouped selection is needed here.
		this.collectSelection(selectables, docs, arrays, null);

		try {
			StringBuilder sb = new StringBuilder();
			FormattedText formatted;
			boolean first = true;

			for (DocumentField doc: docs) {
				formatted = serializer.createFormatter().formatField(doc);
				if (!first) sb.append('\n');
				sb.append(formatted.text);
				first = false;
			}
			for (DocumentField doc : arrays.keySet()) {
				Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>> pair = arrays.get(doc);

				for (DocumentField2 e: pair.getFirst()) {
					formatted = serializer.createFormatter().formatField(e);
					if (!first) sb.append(",\n");
					sb.append(formatted.text);
					first = false;
				}
				for (ArrayField arr : pair.getSecond().keySet()) {
					for (int i: pair.getSecond().get(arr)) {
						formatted = serializer.createFormatter().formatField(arr.getElement(i));
						if (!first) sb.append(",\n");
						sb.append(formatted.text);
						first = false;
					}
				}
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.error("Failed to serialize selected items to clipboard: " + e.getMessage());
			return null;
		}

	}

	/**
	 * Package-private helper that removes the selected array elements first, where each array's
	 * removal must modify the document or the call throws, and then unsets the selected fields in
	 * one update; it returns 1 on success and throws IllegalStateException when nothing changed.
	 */
	int removeFieldsAndElements(MongoCollection<Document> coll, Object idValue,
										Map<ArrayField, List<Integer>> arrs, List<DocumentField2> docs, Connection2 connection) {

		for (ArrayField arr : arrs.keySet()) {
			List<Integer> indices = (List<Integer>)arrs.get(arr);
			if (indices != null) {
				long affected = removeArrayElements(coll, idValue, arr, indices, connection);
				if (affected >= 1)
					continue;
				throw new IllegalStateException("Could not remove array elements");
			}
		}
		// When only array elements were selected there is nothing to unset, so success is returned
		// without a second update.
		if (docs.isEmpty())
			return 1;
		Document removeFields = new Document();
		
		for (DocumentField2 docField : docs) {
			removeFields.put(docField.describe(), "");
		}
		Document updateFilter = new Document("_id", idValue);
		Document u = new Document("$unset", removeFields);
		Logger.debug(updateFilter);
		Logger.debug(u);

		// Both flags are false, so applyUpdate runs updateOne without upsert.
		final boolean ordered = false;
		final boolean upsert = false;

		CaptureContext context = new CaptureTaskBuilder()
			.withConnection(connection)
			.withCollectionName(coll.getNamespace().getCollectionName())
			.withDatabaseName(coll.getNamespace().getDatabaseName())
			.withEventType(ActionType.Update)
			.withUpdateType(UpdateType.FieldRemove)
			.withReadOnly(readOnlyPolicy.isReadOnly())
			.withQuery(updateFilter)
			.withProjection(u)
			.withBypassValidation(ordered)
			.withUpsert(upsert)
			.withOrdered(false)
			.build();
		// Waits for the capture so the pre-remove state is taken before the $unset runs.
		Optional<CaptureResult> pendingCapture = (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, Optional.empty()).join();

		UpdateResult ur = applyUpdate(coll, ordered, upsert, updateFilter, u);
		Logger.debug(ur.toString());
		// A modified count of 0, for instance when none of the fields existed, throws and skips
		// the capture merge.
		if (ur.getModifiedCount() >= 1) {
			pendingCapture.ifPresent(capture -> DataCapture.onUpdated(context, capture, ur));
			return 1;
		}
		throw new IllegalStateException("Could not remove fields");
	}

	/**
	 * Deletes elements by index from the stored array: re-reads the document, removes entries from
	 * the array as read, and writes the whole array back with $set.
	 */
	private long removeArrayElements(MongoCollection<Document> coll, Object idValue,
									 ArrayField previous, List<Integer> indices, Connection2 connection) {

		// Sorts the caller's index list in place so removal can run from the highest index down.
		Collections.sort(indices);

		List<? extends DocumentField2> pathParts = previous.getNodePath();
		Document reQuery = new Document("_id", idValue);

		// re-read the stored document to get the current array
		Document doc = coll.find(reQuery).first();
		if (doc == null)
			throw new IllegalArgumentException("Could not find document with id '" + idValue + "'");
		
		Object remoteArr = DocumentSerializer.getNestedValue(doc, pathParts);
		if ( !(remoteArr instanceof List<?>) ) 
			throw new IllegalArgumentException("Could not find array in document with id '" + idValue + "'");

		@SuppressWarnings("unchecked")
		List<Object> elements = (List<Object>) remoteArr;

		// Remove elements in reverse order to maintain correct indices
		for(int i = indices.size() - 1; i >= 0; i--) {
		    // The int cast selects List.remove(int index) rather than remove(Object). Example:
		    // indices [1, 3] on [a, b, c, d] remove d, then b, leaving [a, c]; removing 1 first
		    // would shift d to index 2 and make index 3 out of range.
		    elements.remove((int) indices.get(i));
		}

		Document updateFilter = reQuery;
		Document u = new Document("$set", new Document(previous.describe(), elements));
		Logger.debug(updateFilter);
		Logger.debug(u);

		final boolean ordered = false;
		final boolean upsert = false;

		CaptureContext context = new CaptureTaskBuilder()
			.withConnection(connection)
			.withCollectionName(coll.getNamespace().getCollectionName())
			.withDatabaseName(coll.getNamespace().getDatabaseName())
			.withEventType(ActionType.Update)
			.withUpdateType(UpdateType.FieldUpdate)
			.withReadOnly(readOnlyPolicy.isReadOnly())
			.withQuery(updateFilter)
			.withProjection(u)
			.withBypassValidation(ordered)
			.withUpsert(upsert)
			.withOrdered(false)
			.build();
		Optional<CaptureResult> pendingCapture = (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, Optional.empty()).join();

		UpdateResult ur = applyUpdate(coll, ordered, upsert, updateFilter, u);
		// The capture is merged whatever the modified count; the caller judges success from the
		// returned count.
		pendingCapture.ifPresent(capture -> DataCapture.onUpdated(context, capture, ur));
		return ur.getModifiedCount();
	}


	/**
	 * Appends the value to the end of the array with $push on the current document; the UI node is
	 * built with an empty name and given to AddElementCallback.
	 */
	public boolean addArrayElement(Connection2 source, String sourceDb, String sourceColl, UiCallbacks callbacks, ArrayField connector, FieldType type, Object connectorValue, CaptureSettings capture) {

		String errTitle = "Failed to add element";

		DocumentField2 idField = connector.getRecordKey();
		if (idField == null) {
			callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
			return false;
		}
		DocumentSerializer mongoEval = new DocumentSerializer();
		Object idValue = connector.extractFromRecord(mongoEval);

		Document q = new Document("_id", idValue);
		Document u = new Document("$push", new Document(connector.describe(), connectorValue));
		DocumentField2 toAdd = newField("", type, connectorValue);
		
		AddElementCallback callback = new AddElementCallback(this, callbacks, errTitle, connector, toAdd);

		final boolean finalUseQuery = false;

		UpdateTask task = createUpdateTask(source, sourceDb, sourceColl, q, u, finalUseQuery, true);

		// Prepare capture context
		CaptureContext context = new CaptureTaskBuilder()
			.withConnection(source)
			.withCollectionName(sourceColl)
			.withDatabaseName(sourceDb)
			.withEventType(ActionType.Update)
			.withUpdateType(UpdateType.ArrayFieldInsert)
			.withReadOnly(readOnlyPolicy.isReadOnly())
			.withQuery(q)
			.withProjection(u)
			.withBypassValidation(finalUseQuery)
			.withUpsert(false)
			.withOrdered(false)
			.build();

		// Capture first, then update, then merge the captured state with the update result
		Promises.run(() -> {
			// Start capture (captures pre-update state)
			Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, Optional.ofNullable(capture)));

			// Execute update
			UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(task));

			// Merge the captured state only if the update succeeded
			if (!outcome.hasError()) {
				pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, outcome.getUpdateResult()));
			}

			return outcome;
		}).handle((outcome, error) -> {
			// Set result/error for callback handling
			if (error != null) {
				callback.setError(error);
			} else if (outcome.hasError()) {
				callback.setError(outcome.getError());
			} else {
				callback.setProgress(outcome.getSource().getProgress());
			}

			callbacks.asyncExecOnUiThread(callback);

			return null;
		});

		return true;
	}

	/**
	 * Pops the first or last element with $pop (-1 or 1) on the current document; whichIndex is
	 * the position whose value is read beforehand for the capture record.
	 */
	public boolean removeArrayElement(Connection2 source, String sourceDb, String sourceColl, UiCallbacks callbacks, ArrayField fld, boolean fromTheEnd, String whichIndex, CaptureSettings capture) {
		String errTitle = "Failed to remove element";			
		DocumentField2 idField = fld.getRecordKey();
		if (idField == null) {
			callbacks.showError(errTitle, new Exception("_id field is currently excluded."));
			return false;
		}

		DocumentSerializer mongoEval = new DocumentSerializer();
		Object idValue = fld.extractFromRecord(mongoEval);

		Document q = new Document("_id", idValue);
		Document u = new Document("$pop", new Document(fld.describe(), fromTheEnd ? 1 : -1));

		RemoveElementCallback cbk = new RemoveElementCallback(this, callbacks, errTitle, fromTheEnd, fld);

		final boolean finalUseQuery = false;

		UpdateTask task = createUpdateTask(source, sourceDb, sourceColl, q, u, finalUseQuery, true);

		// Get value at specified index for the capture
		int idx = Integer.parseInt(whichIndex);
		// whichIndex is parsed on the caller's thread, so a non-numeric value throws here before
		// anything starts, and the element fetch is a synchronous read.
		ElementFetchResult elementResult = fetchArrayElement(source, sourceDb, sourceColl, fld, idx, q);

		// Prepare capture context
		IndexedValue indexedValue = new IndexedValue(elementResult.getValue(), idx);
		CaptureContext context = new CaptureTaskBuilder()
			.withConnection(source)
			.withCollectionName(sourceColl)
			.withDatabaseName(sourceDb)
			.withEventType(ActionType.Update)
			.withUpdateType(UpdateType.ArrayFieldRemove)
			.withReadOnly(readOnlyPolicy.isReadOnly())
			.withQuery(q)
			.withIndexedValue(indexedValue)
			.withProjection(u)
			.withBypassValidation(finalUseQuery)
			.withUpsert(false)
			.withOrdered(false)
			.build();

		// If the element exists, capture first, then update, then merge the captured state
		// If the element doesn't exist, skip capture and just update
		if (elementResult.isEmpty()) {
			// Element doesn't exist - skip capture
			AsyncTasks.runAsync(task).thenAccept(outcome -> {
				// Set result/error for callback handling
				if (outcome.hasError()) {
					cbk.setError(outcome.getError());
				} else {
					cbk.setProgress(outcome.getSource().getProgress());
				}

				callbacks.asyncExecOnUiThread(cbk);
			});
		} else {
			// Element exists - capture then update
			Promises.run(() -> {
				// Start capture (captures pre-update state)
				Optional<CaptureResult> pendingCapture = Promises.wrap(DataCapture.captureIfEnabled(context, Optional.ofNullable(capture)));

				// Execute update
				UpdateOutcome outcome = Promises.wrap(AsyncTasks.runAsync(task));

				// Merge the captured state only if the update succeeded
				if (!outcome.hasError()) {
					pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, outcome.getUpdateResult()));
				}

				return outcome;
			}).handle((outcome, error) -> {
				// Set result/error for callback handling
				if (error != null) {
					cbk.setError(error);
				} else if (outcome.hasError()) {
					cbk.setError(outcome.getError());
				} else {
					cbk.setProgress(outcome.getSource().getProgress());
				}

				callbacks.asyncExecOnUiThread(cbk);

				return null;
			});
		}

		return true;
	}

	/**
	 * Any failure, such as no document, no array at the node path, an index out of range or a
	 * database error, is logged and becomes an empty result, and the removal then goes ahead
	 * without a capture.
	 */
	private ElementFetchResult fetchArrayElement(Connection2 connection, String dbName, String collName,
			ArrayField fld, int index, Document filter) {
		try {
			MongoCollection<Document> collection = collectionOf(connection, dbName, collName);
			Document doc = collection.find(filter).first();
			List<Object> arr = (List<Object>) DocumentSerializer.getNestedValue(doc, fld.getNodePath());
			Object value = arr.get(index);
			return new ElementFetchResult(value);
		} catch (Exception e) {
			// If we can't fetch the element (DB error, null pointer, etc.), return empty result
			Logger.error(e);
			return ElementFetchResult.empty();
		}
	}

	/**
	 * Removes a value, given as text, from the array in a background RemoveValueTask that gets the
	 * array's node path and the record's _id.
	 */
	public boolean removeArrayValue(Connection2 source, String sourceDb, String sourceColl, UiCallbacks callbacks, ArrayField fld, String value, CaptureSettings capture) {

		String errTitle = "Failed to remove element";			
		DocumentField2 idField = fld.getRecordKey();
		if (idField == null) {
			final String message = "_id field is currently excluded.";
			callbacks.showError(errTitle, new Exception(message));
			Logger.debug("removeElement: " + message + ": " + fld.describe());
			return false;
		}
		DocumentSerializer mongoEval = new DocumentSerializer();
		Object idValue = fld.extractFromRecord(mongoEval);

		RemoveValueCallback cbk = new RemoveValueCallback(this, callbacks, errTitle, value, fld);
		List<? extends DocumentField2> parts = fld.getNodePath();

		AsyncTasks.startTask(
			new RemoveValueTask(this, source, sourceDb, sourceColl, idValue, parts, value, fld, capture),
			callbacks,
			cbk
			);
		return true;
	}

	/**
	 * Parses the edited JSON on the caller's thread, throwing JsonParseException before any work
	 * starts, then hands the parsed and loaded trees to JsonUpdateTask; wj is the callback, and
	 * result is passed on to the task.
	 */
	public boolean updateFromJsonText(final Connection2 source, final String sourceDb, final String sourceColl, final UiCallbacks callbacks, final DocumentField treeRoot, String text, Document usersQuery, AbstractTask wj,
			final DocumentField[] result, final CaptureSettings capture) throws JsonParseException {
		JsonParser2 parser = new JsonParser2();
		DocumentField root = parser.parseDocumentFields(text, false, true, true);
		root.setKeyName("_id");

		BiConsumer<String, String> listener = (t,m) -> callbacks.showMessage(t, m);
		AsyncTasks.startTask(
			new JsonUpdateTask(this, source, sourceDb, sourceColl, treeRoot, root,
				listener,
				capture, usersQuery, result),
			callbacks,
			wj);
		return true;
	}

	/**
	 * Writes an edited tree back synchronously and returns the modified count, 0 when nothing was
	 * written; a changed _id replaces the document by insert and delete, and otherwise the trees
	 * are compared and only the differences become $unset and $set.
	 */
	public long updateFromJson(final Connection2 source, final String sourceDb, final String sourceColl, final DocumentField treeRoot, final DocumentField newRoot, BiConsumer<String, String> errorListener, final CaptureSettings capture) {

		final DocumentSerializer ms = new DocumentSerializer();

		Object oldId = treeRoot.evaluateSelf(ms);
		Object newId = newRoot.evaluateSelf(ms);
		DocumentField2 idField = treeRoot.getRecordKey();

		// Checked before the field names, so a missing _id is reported even when names are also
		// invalid.
		if (idField == null) {
			Logger.debug("updateFromJson: No document id");
			errorListener.accept("Couldn't store document", "_id field is currently excluded.");
			return 0;
		}

		// Only top-level names of the edited tree are validated.
		for (DocumentField2 field : (List<DocumentField2>) newRoot.getChildren()) {
			String name = field.getName();
			if (!isValidFieldName(name)) {
				errorListener.accept("Updating Document", "Invalid field name: " + name);
				return 0;
			}
		}

		// a changed _id replaces the whole document
		boolean replaceDocument = newId != null && !newId.equals(oldId);

		Document options, u;
		if (replaceDocument) {
			u = DocumentConverter.toDocument(newRoot);
		} else {

			// Without this, an _id left out of the edited text would appear only on the old side
			// and be unset.
			if (!newRoot.hasField("_id")) {
				DocumentField2 oldIdField = treeRoot.findSelfField();
				newRoot.append(new DocumentField2("_id", oldIdField.getType(), oldIdField.getValue()));
				newRoot.setKeyName("_id");
			}

			DocumentComparator comparator = new DocumentComparator(true);
			// compare sets a match mode on the children of both trees, which the loops below read;
			// false means no difference at all.
			boolean hasUpdate = comparator.compare(treeRoot, newRoot);

			if (!hasUpdate) {
				Logger.info("updateFromJson: No changes found");
				return 0; // no change
			}

			Document removeFields = new Document();
			for (DocumentField2 fld : (List<DocumentField2>) treeRoot.getChildren()) {
				// Fields present only in the stored tree are removed.
				if (fld.getMatchMode() == DiffKind.SOURCE_ONLY_SOURCE_SIDE) {
					removeFields.append(fld.describe(), "");
				}	
			}
			Document updateFields = new Document();
			// Fields only in the edited tree, and any field that is not identical, are written
			// whole at their path, whatever their type.
			for (DocumentField2 fld : (List<DocumentField2>) newRoot.getChildren()) {
				if (fld.getMatchMode() == DiffKind.TARGET_ONLY_TARGET_SIDE) {
					updateFields.append(fld.describe(), ms.serializeValue(fld));
				} else if (fld.getMatchMode() != DiffKind.IDENTICAL) {
					if (fld.getType() == FieldType.ARRAY) {
						updateFields.append(fld.describe(), ms.serializeValue(fld));
					} else if (fld.getType() == FieldType.OBJECT) {
						updateFields.append(fld.describe(), ms.serializeValue(fld));
					} else
						updateFields.append(fld.describe(), ms.serializeValue(fld));
				}

			}
			u = new Document();
			if (removeFields.size() > 0)
				u.append("$unset", removeFields);
			if (updateFields.size() > 0) {
				u.append("$set", updateFields);
			}
			if (u.size() == 0) {
				Logger.error("updateFromJson: Update document is empty");
				return 0;
			}
		}

		// The filter uses the old _id: in the replace path it names the document to delete,
		// otherwise the document to update.
		options = new Document("_id", oldId);
		MongoCollection<Document> collection = collectionOf(source, sourceDb, sourceColl);

		UpdateResult ur;
		if (replaceDocument) {

			CaptureContext context = new CaptureTaskBuilder()
				.withConnection(source)
				.withCollectionName(sourceColl)
				.withDatabaseName(sourceDb)
				.withEventType(ActionType.Delete)
				.withQuery(options)
				.withReadOnly(readOnlyPolicy.isReadOnly())
				.build();

			Optional<CaptureResult> pendingCapture = (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, Optional.ofNullable(capture)).join();
			// The insert comes first, so if it throws the delete is never reached and the old
			// document stays; the deleted count stands in for both the matched and modified
			// counts.
			collection.insertOne(u);
			long deleted = collection.deleteOne(options).getDeletedCount();
			ur = UpdateResult.acknowledged(deleted, deleted, null);
			pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, ur));
		} else {
			CaptureContext context = new CaptureTaskBuilder()
				.withConnection(source)
				.withCollectionName(sourceColl)
				.withDatabaseName(sourceDb)
				.withEventType(ActionType.Update)
				.withUpdateType(UpdateType.Some)
				.withDocumentPair(new DocumentPair(treeRoot, newRoot))
				.withQuery(options)
				.withProjection(u)
				.withReadOnly(readOnlyPolicy.isReadOnly())
				.withBypassValidation(false)
				.withUpsert(false)
				.withOrdered(false)
				.build();

			// Capture first, then update, then merge the captured state
			Optional<CaptureResult> pendingCapture = (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, Optional.ofNullable(capture)).join();
			ur = collection.updateOne(options, u);
			pendingCapture.ifPresent(captureResult -> DataCapture.onUpdated(context, captureResult, ur));
		}

		long count = ur.getModifiedCount();
		// A zero count, including an update that changed nothing, is reported to the listener as
		// an error.
		if (count < 1){
			Logger.error("UpdateFromJson: Unexpected error " + ur);
			errorListener.accept("Updating Document", "Encountered an unexpected error when updating the document.");
		} else
			Logger.debug(ur.toString());

		return count;
	}

	/**
	 * Example: "name" and "$ref" pass, while "$set" and "a.b" fail; a null name throws instead of
	 * returning false.
	 */
	private boolean isValidFieldName(String name) {
		List<String> specialNames = List.of("$db", "$ref", "$id");
		if (name == null)
			throw new IllegalArgumentException("Field name can not be null");
		if (name.contains("."))
			return false;
		return !name.startsWith("$") || specialNames.contains(name);
	}

	/**
	 * Passes 0 for both the document and array limits.
	 */
	private UpdateTask createUpdateTask(Connection2 con, String dbName, String collName, Document q, Document u, boolean isMulti, boolean usePipeline) {
		return createUpdateTaskWithLimits(con, dbName, collName, q, u, isMulti, usePipeline, 0, 0);
	}

	private UpdateTask createUpdateTaskWithLimits(Connection2 con, String dbName, String collName, Document q, Document u, boolean isMulti, boolean usePipeline, int updateDocs, int updateArrays) {
		Logger.debug("q=" + q.toString());
		Logger.debug("u=" + u.toString());
		return new UpdateDocTask(this, con, dbName, collName, updateDocs, updateArrays, isMulti, q, u, usePipeline);
	}

	private UpdateTask createPipelineUpdateTask(Connection2 con, String dbName, String collName, Document q, Document u, String fullPath, boolean isMulti) {
		Logger.debug("q=" + q.toString());
		Logger.debug("u=" + u.toString());
		return new PipelineUpdateTask(this, con, dbName, collName, q, fullPath, u, isMulti);
	}

	/**
	 * allDocs picks updateMany over updateOne, and upsert is the only option set.
	 */
	UpdateResult applyUpdate(MongoCollection<Document> coll, boolean allDocs, boolean upsert, Document q, Document u) {
		UpdateOptions o = new UpdateOptions().upsert(upsert);
		UpdateResult ur;
		if (allDocs) {
			ur = coll.updateMany(q, u, o);
		} else {
			ur = coll.updateOne(q, u, o);
		}
		return ur;
	}

	/**
	 * Same as applyUpdate but with an aggregation pipeline as the update.
	 */
	UpdateResult applyPipelineUpdate(MongoCollection<Document> coll, boolean allDocs, boolean upsert, Document q, List<Document> pipeline) {
		UpdateOptions o = new UpdateOptions().upsert(upsert);
		UpdateResult ur;
		if (allDocs) {
			ur = coll.updateMany(q, pipeline, o);
		} else {
			ur = coll.updateOne(q, pipeline, o);
		}
		return ur;
	}


	/**
	 * Example: parent "a" and field "b" give {$and: [{"a.b": {$exists: 0}},
	 * buildArrayFieldQuery("a")]}; for a top-level field only the $exists test is returned.
	 */
	private static Document buildAbsentFieldQuery(String parentName, String field) {
		// Match supported path: either "<field>" or "<parentName>.<field>"
		final String path = parentName.isEmpty() ? field : parentName + '.' + field;

		// $and: [ { <path>: { $exists: 0 } }, { <parent is an object without array elements> } ]
		Document notExists = new Document(path, new Document("$exists", 0));

		if (parentName.isEmpty())
			return notExists;
		Document arrayFieldQuery = buildArrayFieldQuery(parentName);
		return new Document("$and", Arrays.asList(notExists, arrayFieldQuery));
	}

	/**
	 * Requires the parent to match $type 3 and also to pass buildNotEmptyArrayFilter; an empty
	 * name yields an empty document, though buildAbsentFieldQuery returns before calling it in
	 * that case.
	 */
	private static Document buildArrayFieldQuery(String parentName) {
		if (parentName.isEmpty())
			return new Document();

		Document isObject = new Document(parentName, new Document("$type", 3));

		Document isNotEmptyArray = buildNotEmptyArrayFilter(parentName);
		Document arrayMatch = new Document("$and", Arrays.asList(isObject, isNotEmptyArray));
		return arrayMatch;
	}

	private static Document buildNotEmptyArrayFilter(String parentName) {
		// { <parent>: { $not: { $elemMatch: { $exists: 1 } } } }
		// Matches when: parent isn't an array OR no element exists within
		Document elemMatch = new Document("$elemMatch", new Document("$exists", 1));
		Document arrayNotEmpty = new Document("$not", elemMatch);

		return new Document(parentName, arrayNotEmpty);
	}

	// encapsulate in task, push async
	public TaskHandle runCustomOperation(AsyncTask task, UiExecutor uiExecutor, Function<TaskHandle, AbstractTask> uiCallback) {
		// The handle is created before submission so the UI callback built from it refers to the
		// same handle the caller receives.
		TaskHandle h = new TaskHandle();
		Future<?> future2 = AsyncTasks.submitTask(ExecutorHolder.executor, task, uiExecutor, uiCallback.apply(h));
		TaskTracker.track(h,  future2, null);
		return h;
	}

	public boolean isTaskDone(TaskHandle context) {
		return TaskTracker.isDone(context);
	}

	public void shutdownTasks() {
		TaskTracker.shutdownAll();
	}

	public boolean isReadOnly() {
		return this.readOnlyPolicy.isReadOnly();
	}


    /**
     * Containers are created empty and ignore value; the add callbacks receive this node to show
     * the new entry.
     */
    private static DocumentField2 newField(String id, FieldType fieldType, Object value) {
		return switch (fieldType) {
			case ARRAY -> new ArrayField(id);
			case OBJECT -> new FieldList(id);
			default -> {
				DocumentField2 field = new DocumentField2(id, fieldType);
				field.setValue(value);
				yield field;
			}
		};
	}


	/**
	 * Splits a selection into whole documents and partial selections grouped by document, and
	 * drops a document's partial selections when the document itself is selected. stats, when
	 * given, receives the whole-document count, the number of grouped fields and array elements,
	 * and the number of documents with partial selections.
	 */
	public void collectSelection(List<DocumentField2> selectables,
								 LinkedHashSet<DocumentField> docs, 
								 LinkedHashMap<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> arrs,
								 SelectionStats stats) {

		LinkedHashMap<DocumentField, List<DocumentField2>> docMap = new LinkedHashMap<>();
		
		for (DocumentField2 selectable : selectables) {
			if (selectable instanceof DocumentField)
				docs.add((DocumentField) selectable);
			else {
				DocumentField doc = selectable.getRecord();
				if (doc != null)
					docMap.computeIfAbsent(doc, d -> new ArrayList<>()).add(selectable);
			}
		}
		// Done after the loop so selection order does not matter: a field picked before its own
		// document is still dropped.
		for (DocumentField fld : docs) {
			docMap.remove(fld);
		}

		int elemCount = 0;
		for (DocumentField doc : docMap.keySet()) {
			Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>> res = groupArrayIndices(docMap.get(doc));
			arrs.put(doc, res);
			elemCount += res.getFirst().size();
			for (ArrayField a : res.getSecond().keySet())
				elemCount += res.getSecond().get(a).size();
		}
		int X = docs.size();
		int N = arrs.size();
		if (stats != null) {
			stats.selectedCount = X;
			stats.childCount = elemCount;
			stats.groupCount = N;
		}
	}

    /**
     * Distinct records of the selected nodes in first-seen order; null entries and nodes without a
     * record are skipped.
     */
    public static LinkedHashSet<DocumentField> documentsOf(List<DocumentField2> selectables) {
		// Collect all doc-roots.
		return selectables.stream().filter(Objects::nonNull)
			.map(DocumentField2::getRecord)
			.filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
    }

	/**
	 * First drops each field for which isDescendantOf reports another selected field beneath it,
	 * then moves fields inside arrays out of the list, turning direct children of an ArrayField
	 * into integer indices under that array and dropping any other in-array field.
	 */
	private Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>> groupArrayIndices(List<DocumentField2> flds) {
		List<DocumentField2> filteredFields = new ArrayList<>();

		for (DocumentField2 fld : flds) {
			boolean skip = false;
			for (DocumentField2 D2 : flds) {
				if (D2.isDescendantOf(fld)) {
					skip = true;
					break;
				}
			}
			if (!skip)
				filteredFields.add(fld);


		}

		// A HashMap, so arrays come out in no set order, while the indices for one array keep
		// selection order.
		Map<ArrayField, List<Integer>> arrayElems = new HashMap<>();
		for(int i=0; i<filteredFields.size();) {
			DocumentField2 fld = filteredFields.get(i);
			// i advances only when the current field stays, because remove shifts the next field
			// into position i.
			if (fld.isInArray()) {
				filteredFields.remove(i);
				if (fld.getParent() instanceof ArrayField) {
					List<Integer> idxList = arrayElems.computeIfAbsent((ArrayField)fld.getParent(),
						(a) -> new ArrayList<>());
					try {
						int idx = Integer.parseInt(fld.getName());
						idxList.add(idx);
					} catch (NumberFormatException ignore) {
						continue;
					}
				}
				continue;
			}
			i++;
		}
		return new Pair<>(filteredFields, arrayElems);
	}

}
