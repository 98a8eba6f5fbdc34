package t3.eldanex.gui.profiler.model;

import app.utils.document.DocumentField;

/**
 * The profiling level of a database as the profile command reports it: whether slow operations
 * are recorded, and the filter that selects which ones (empty when every slow operation is).
 */
public class ProfilingStatus {

	private final boolean enabled;
	private final DocumentField filter;

	public ProfilingStatus(boolean enabled, DocumentField filter) {
		this.enabled = enabled;
		this.filter = filter;
	}

	/** True for profiling levels 1 and 2. */
	public boolean isEnabled() {
		return enabled;
	}

	public DocumentField getFilter() {
		return filter;
	}
}
