package t3.eldanex.mongodb.query;

import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

import t3.eldanex.mongodb.query.state.ProjectionState;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The saved state of a query builder's projection section: the rows (field, operator, included)
 * kept under the descriptor's "projection" key, read back when the builder is restored.
 */
public class QueryProjection implements TabLayoutData {

	private final QueryBuilder descriptor;
	private final ProjectionState state;

	public QueryProjection(QueryBuilder descriptor, StateStore store) {
		this.descriptor = descriptor;
		Object saved = descriptor.get("projection");
		this.state = saved instanceof Map ? ProjectionState.fromMap((Map<String, Object>) saved) : new ProjectionState();
	}

	public ProjectionState getProjectionState() {
		return state;
	}

	@Override
	public BaseTabDescriptor getStateDescriptor() {
		descriptor.put("projection", state.toMap());
		return descriptor;
	}

	/** A field name as a JSON string, e.g. address.city gives "address.city". */
	public static String quote(String name) {
		return "\"" + StringEscapeUtils.escapeJson(name) + "\"";
	}
}
