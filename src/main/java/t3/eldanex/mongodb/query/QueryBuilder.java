/*
 * Tab descriptor of type "QueryBuilder" with priority 1. Its create method builds a
 * QueryProjection from this descriptor and the supplied StateStore; the map constructor hands
 * stored settings to BaseTabDescriptor.
 */
package t3.eldanex.mongodb.query;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class QueryBuilder extends BaseTabDescriptor {

	public QueryBuilder() {
	}

	public QueryBuilder(Map map) {
		super(map);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "QueryBuilder";
	}

	public QueryProjection createQueryProjection(StateStore p) {
		return new QueryProjection(this, p);
	}

	@Override
	public TabLayoutData create(StateStore p) {
		return createQueryProjection(p);
	}
}
