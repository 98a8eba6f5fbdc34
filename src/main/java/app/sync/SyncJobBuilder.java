/*
 * Collects the five values a caller chooses for a SyncJob through chained setters and builds the
 * job; any value not set stays null or false.
 */
package app.sync;

import java.util.ArrayList;

import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.evnorio.ComparisonConfig;
import app.utils.connman.Connection2;

public class SyncJobBuilder {

	private Connection2 connection;
	private NanoTimeId source;
	private ComparisonConfig target;
	private ActionType action;
	private boolean batched;

	public SyncJobBuilder withConnection(Connection2 connection) {
		this.connection = connection;
		return this;
	}

	public SyncJobBuilder withSource(NanoTimeId source) {
		this.source = source;
		return this;
	}

	public SyncJobBuilder withTarget(ComparisonConfig target) {
		this.target = target;
		return this;
	}

	public SyncJobBuilder withAction(ActionType action) {
		this.action = action;
		return this;
	}

	public SyncJobBuilder withBatched(boolean batched) {
		this.batched = batched;
		return this;
	}

	/**
	 * The query stays null until SyncRunner adds its store, keys start empty, offset and limit are
	 * 0, and the batch size is -1 unless runAll sets 100 for batched updates.
	 */
	public SyncJob build() {
		return new SyncJob(connection, source, null, target, new ArrayList(), action, 0, 0, -1, batched);
	}
}
