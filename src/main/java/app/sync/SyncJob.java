/*
 * Immutable description of one sync run: the connection, source marker, store, comparison target,
 * action and paging values, plus the outputs (changes, diff, results) and the future that reports
 * them. Every with-method returns a new job that shares all its other references, so the future,
 * key list and caches pass unchanged from copy to copy. A runner attaches a fresh future with
 * withFuture before handing the job to a worker thread. The worker then calls complete,
 * completeWithResults or fail, which publish a copy carrying the outputs through that future.
 */
package app.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.cache.secure.EncryptedStore;
import app.evnorio.ComparisonConfig;
import app.history.HistoryModel;
import app.history.NullHistoryModel;
import app.restore.model.PairLruCache;
import app.utils.connman.Connection2;

public class SyncJob {
	private final Connection2 connection;
	private final ActionType action;
	private final NanoTimeId source;
	private final EncryptedStore query;
	private final ComparisonConfig target;
	private final List keys;
	private final int offset;
	private final int limit; 
	/**
	 * Raw-typed future shared by all copies of a job. It defaults to an already-completed future,
	 * so completing a job that never received withFuture has no effect, because
	 * CompletableFuture.complete ignores a future that is already done.
	 */
	private final CompletableFuture future;
	private final int batchSize;
	private final PairLruCache changes;
	private final HistoryModel diff;
	private final boolean batched;
	private final List results;

	public boolean isBatched() {
		return batched;
	}

	public ActionType getAction() {
		return action;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public NanoTimeId getSource() {
		return source;
	}

	public EncryptedStore getQuery() {
		return query;
	}

	public ComparisonConfig getTarget() {
		return target;
	}

	public List getKeys() {
		return keys;
	}

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public PairLruCache getChanges() {
		return changes;
	}

	public List getResults() {
		return results;
	}

	/**
	 * Completes the shared future with a copy carrying the given results; this job itself keeps
	 * its old results list.
	 */
	public void completeWithResults(List o) {
		@SuppressWarnings("unchecked")
		var rc = (CompletableFuture) future;
		var d = withResults(o);
		rc.complete(d);
	}
	
	/**
	 * Works like completeWithResults, but the published copy carries the diff. A caller that also
	 * wants changes must call withChanges first, as the task base class does.
	 */
	@SuppressWarnings("unchecked")
	public void complete(HistoryModel diff) {
		var rc = (CompletableFuture) future;
		var d = withDiff(diff);
		rc.complete(d);
	}

	/**
	 * Completes the shared future exceptionally, so waiting callers get the exception instead of a
	 * job.
	 */
	public void fail(Exception result) {
		future.completeExceptionally(result);
	}

	public HistoryModel getDiff() {
		return diff;
	}

	
	
	/**
	 * In each with-method the parameter shadows the field of the same name, so it lands in that
	 * field's slot; every other argument is this job's current value.
	 */
	public SyncJob withQuery(EncryptedStore query) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}

	public SyncJob withOffset(int offset) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withLimit(int limit) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withBatchSize(int batchSize) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withChanges(PairLruCache changes) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withFuture(CompletableFuture future) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withResults(List results) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withDiff(HistoryModel diff) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}
	public SyncJob withKeys(List keys) {
		return new SyncJob(connection, source, query, target, keys, action, offset, limit, batchSize, batched, changes, diff, future, results);
	}

	/**
	 * Package-private entry constructor used by the builder. Outputs start empty (a new change
	 * cache, a NullHistoryModel diff and an empty results list), and the future is already
	 * completed with null until withFuture replaces it.
	 */
	SyncJob(Connection2 connection, NanoTimeId source, EncryptedStore query, ComparisonConfig target, List keys, ActionType action, int offset, int limit, int batchSize, boolean batched) {
		super();
		this.connection = connection;
		this.source = source;
		this.query = query;
		this.target = target;
		this.keys = keys;
		this.action = action;
		this.offset = offset;
		this.limit = limit;
		this.batchSize = batchSize;
		this.batched = batched;
		this.changes = PairLruCache.create();
		this.diff = new NullHistoryModel();
		this.future = CompletableFuture.completedFuture(null);
		this.results = new ArrayList();
	}
	/**
	 * Full copy constructor used by the with-methods. It stores the given references as they are,
	 * so copies share the same lists and caches.
	 */
	private SyncJob(Connection2 connection, NanoTimeId source, EncryptedStore query, ComparisonConfig target, List keys, ActionType action, int offset, int limit, int batchSize, boolean batched, PairLruCache changes, HistoryModel diff, CompletableFuture future, List results) {
		super();
		this.connection = connection;
		this.source = source;
		this.query = query;
		this.target = target;
		this.keys = keys;
		this.action = action;
		this.offset = offset;
		this.limit = limit;
		this.batchSize = batchSize;
		this.batched = batched;
		this.changes = changes;
		this.diff = diff;
		this.future = future;
		this.results = results;
	}

	
	
}
