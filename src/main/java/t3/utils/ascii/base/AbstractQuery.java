package t3.utils.ascii.base;

import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractQuery extends DiagramContext {

	protected AbstractQuery(DiagramContext parent) {
		super(parent);
	}
	
	/**
	 * The whole query's running time as the server estimated it for the last stage; -1 when the
	 * explain has no statistics or no plan.
	 */
	public long getRequestDuration(){
		QueryPlan plan = getRoot().getPlan();
		return plan == null ? -1 : plan.getExecutionTimeMillis();
	}
}
