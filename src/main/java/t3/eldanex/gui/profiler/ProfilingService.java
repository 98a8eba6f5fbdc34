/*
 * Runs profiling commands against a database: reading and changing the profiling level, mapping
 * server errors to ProfilerError codes, building a permission bitmask from the user's role
 * privileges, and starting paged reads of results on a shared executor. The status and level
 * methods use the same error mapping, and setProfilingLevel reads the status back after a
 * successful change. Each query method creates a TaskHandle and a StageNode sink, submits the
 * task, then registers it with TaskTracker and TaskMonitor.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler.model.ProfilerError;
import t3.eldanex.gui.profiler.model.ProfilingException;
import t3.eldanex.gui.profiler.model.ProfilingStatus;
import t3.eldanex.gui.queryprofiler.ByteFlags;
import t3.eldanex.gui.queryprofiler.QueryProfilerUtils;
import app.utils.connman.Connection2;
import t3.utils.reader.CursorTask;
import t3.utils.reader.PageTask;
import t3.utils.reader.TaskSink;
import app.utils.docsview.TaskMonitor;
import app.utils.docsview.TaskHandle;
import app.utils.docsview.UiCallbacks;
import t3.utils.executor.ExecutorHolder;
import t3.utils.executor.TaskTracker;
import t3.utils.query.core.PagedQuery;
import t3.utils.mongousers.model.ActionInfo;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.PermissionNode;

public class ProfilingService {

	public ProfilingStatus getProfilingStatus(Connection2 connection, String database) {
		if (null == connection) {
			throw new IllegalArgumentException("Connection cannot be null or blank");
		} else if (StringUtils.isBlank(database)) {
			throw new IllegalArgumentException("Database name cannot be null or blank");
		}

		MongoDatabase mdb = connection.getDatabase(database);
		try {
			final Document res = mdb
					.runCommand((Bson) BasicDBObjectBuilder.start().add("profile", -1).get());
			if (null != res) {
				return QueryProfilerUtils.parseProfilingStatus(res);
			}
		} catch (MongoCommandException e) {
			// Code 8000 with CMD_NOT_ALLOWED, code 115 CommandNotSupported, and code 303 that
			// mentions the profiler all mean unsupported; code 13 or any other 8000 means no
			// permission. The unsupported checks come first because 8000 appears in both. Other
			// command errors and a null reply fall through to the unable-to-get error.
			if (e.getErrorCode() == 8000
					&& (e.getErrorMessage().contains("CMD_NOT_ALLOWED") || e.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
				throw new ProfilingException(ProfilerError.UNSUPPORTED);
			} else if (e.getErrorCode() == 115
					&& e.getErrorCodeName().contains("CommandNotSupported")) {
				throw new ProfilingException(ProfilerError.UNSUPPORTED);
			} else if (e.getErrorCode() == 303 && (e.getMessage().contains("Profile")
					|| e.getMessage().contains("slow query logger"))) {
				throw new ProfilingException(ProfilerError.UNSUPPORTED);
			} else if (e.getErrorCode() == 13 || e.getErrorCode() == 8000) {
				throw new ProfilingException(ProfilerError.NO_PERMISSION);
			}
		}
		throw new ProfilingException(ProfilerError.UNABLE_TO_GET_PROFILING_STATUS);
	}

	public ProfilingStatus setProfilingLevel(Connection2 connection, String database,
			Document currentMongoQueryDetails, boolean isProfiling) throws ProfilingException {
		if (null == connection) {
			throw new IllegalArgumentException("Connection cannot be null or blank");
		} else if (StringUtils.isBlank(database)) {
			throw new IllegalArgumentException("Database name cannot be null or blank");
		}

		MongoDatabase mdb = connection.getDatabase(database);
		try {
			final Document res = mdb
					.runCommand((Bson) BasicDBObjectBuilder.start().add("profile", isProfiling ? 1 : 0)
							.add("filter", currentMongoQueryDetails).get());
			if (null != res) {
				// Returns a fresh status read rather than the command reply, so the caller sees
				// the level the server now reports.
				return getProfilingStatus(connection, database);
			}
		} catch (MongoCommandException e) {
			if (e.getErrorCode() == 8000
					&& (e.getErrorMessage().contains("CMD_NOT_ALLOWED: profile") || e.getErrorMessage().contains("CMD_NOT_ALLOWED"))) {
				throw new ProfilingException(ProfilerError.UNSUPPORTED);
			} else if (e.getErrorCode() == 115
					&& e.getErrorCodeName().contains("CommandNotSupported")) {
				throw new ProfilingException(ProfilerError.UNSUPPORTED);
			} else if (e.getErrorCode() == 303 && (e.getMessage().contains("Profile")
					|| e.getMessage().contains("slow query logger"))) {
				throw new ProfilingException(ProfilerError.UNSUPPORTED);
			} else if (e.getErrorCode() == 13 || e.getErrorCode() == 8000) {
				throw new ProfilingException(ProfilerError.NO_PERMISSION);
			}
		} catch (Exception e) {
			// Any other exception from the try, including a ProfilingException from the status
			// read-back, is wrapped in IllegalArgumentException. ProfilingExceptions thrown from
			// the branches above are not caught here.
			throw new IllegalArgumentException(e);
		}
		throw new ProfilingException(ProfilerError.UNABLE_TO_SET_PROFILING_STATUS);
	}

	/**
	 * Builds a bitmask: BIT_TWO for find on system.profile, BIT_FOUR for enableProfiler, and
	 * BIT_SIX for anyAction on system.profile or the whole database. BIT_ONE is set only when none
	 * of these apply. A connection with no user info gets BIT_SIX directly, and the connection
	 * must be non-null.
	 */
	public byte getPermissionFlags(Connection2 connection, final String db) {
		byte flags = 0;
		List<PermissionNode> permissionNodes = new ArrayList<>();
		if (null != connection.getUserInfo()) {
			for (MongoRole role : connection.getUserInfo().getRoles()) {
				permissionNodes.addAll(role.getPrivileges());
			}
		} else {
			// no user info available: grant full access
			flags |= ByteFlags.BIT_SIX;
		}
		
		for (final PermissionNode node : permissionNodes) {
			final String resourceDatabase = node.getResource().getDatabase();
			// CHECKSTYLE:OFF
			final boolean isProfiling = "system.profile".equals(node.getResource().getCollection());
			// An empty resource database is treated as matching db.
			final boolean isDatabaseSame = db.equals(resourceDatabase) || "".equals(resourceDatabase);
			// CHECKSTYLE:ON
			if (node.getActions().contains(new ActionInfo("find")) && isProfiling && isDatabaseSame) {
				flags |= ByteFlags.BIT_TWO;
			}

			// flag check 2
			if (node.getActions().contains(new ActionInfo("enableProfiler")) && isDatabaseSame) {
				flags |= ByteFlags.BIT_FOUR;
			}

			// flag check 3
			if (isDatabaseSame && (isProfiling || "".equals(node.getResource().getCollection()))
					&& node.getActions().contains(new ActionInfo("anyAction"))) {
				flags |= ByteFlags.BIT_SIX;
			}
		}

		// Example: a user whose only privilege is find on other collections ends with no bits set,
		// so flags becomes BIT_ONE.
		if (flags == 0) {
			// if no privileges, user has read only access
			flags |= ByteFlags.BIT_ONE;
		}
		return flags;
	}

	/**
	 * Returns the off message for a null or disabled status and null for an enabled one, so
	 * callers must handle a null result.
	 */
	public StyledString describeStatus(ProfilingStatus status) {
		if (null == status || !status.isEnabled()) {
			return ProfilerError.OFF.getStyledFullMessage();
		}
		return null;
	}

	public void startPagedQuery(Connection2 connection, PagedQuery pagedQuery, int pageSize,
			int pageIndex, UiCallbacks callbacks) {
		// Example: a pageSize of 0 or less becomes a limit of 1, so the first page always asks for
		// at least one document.
		int indexLimit = Math.max(pageSize, 1);

		TaskHandle handle = new TaskHandle(pagedQuery);
		TaskSink listener = createListener(callbacks, handle);
		// The first-page task always starts at offset 0; pageIndex is passed to it separately.
		final CursorTask firstPageTask = new CursorTask(connection, pagedQuery, 0, indexLimit,
				(int) pageIndex, listener);
		// onStarted runs before submission, so the UI holds the handle before the worker can
		// report anything through the sink.
		callbacks.onStarted(handle);
		Future future = ExecutorHolder.executor.submit(firstPageTask);
		TaskTracker.track(handle, future, firstPageTask);
		TaskMonitor.monitor(callbacks, firstPageTask, future, handle);
	}

	/**
	 * Fetch the next set of results for the query. Returns null when no query
	 * is given.
	 */
	public TaskHandle fetchNextPage(Connection2 connection, PagedQuery query, int indexOffset, int indexLimit,
			int maxPageIndex, UiCallbacks callbacks) {
		// Unlike startPagedQuery, this makes no onStarted call, and it returns the handle to the
		// caller.
		if (query == null)
			return null;

		Logger.debug(String.format("retrieving next page (%d , %d)", indexOffset, maxPageIndex));

		// create and fire the async query for the next page
		TaskHandle handle = new TaskHandle(query);
		TaskSink listener = createListener(callbacks, handle);
		PageTask nextPageTask = new PageTask(connection, query, indexOffset, indexLimit, maxPageIndex, listener);
		Future future = ExecutorHolder.executor.submit(nextPageTask);
		TaskTracker.track(handle, future, nextPageTask);
		TaskMonitor.monitor(callbacks, nextPageTask, future, handle);
		return handle;
	}

	private TaskSink createListener(UiCallbacks callbacks,
			TaskHandle handle) {
		// Each task gets a new StageNode bound to this service, the callbacks and that task's own
		// handle.
		return new StageNode(this, callbacks, handle);
	}


}
