package t3.utils.ascii.base;

import t3.utils.plan.PlanRoot;
import t3.utils.plan.view.DiagramContext;

public abstract class AbstractQuery extends DiagramContext {

	protected AbstractQuery(DiagramContext parent) {
		super(parent);
	}
	
	/**
	 * Delegates up the parent chain, so a parent must be attached.
	 */
	public PlanRoot getRoot() {
		return getParent().getRoot();
	}
	
	public long getRequestDuration(){
		return getRoot().getPlan().getDurationMillis();
	}
}
