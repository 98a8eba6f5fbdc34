/*
 * Abstract diagram context that holds one PlanItem as its sink; subclasses set it and any caller
 * may read it.
 */
package t3.utils.ascii.base;

import t3.utils.explain.PlanItem;
import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractSink extends DiagramContext {

	private PlanItem sink;
	
	protected AbstractSink(DiagramContext parent) {
		super(parent);
	}

	public PlanItem getSink() {
		return sink;
	}

	protected void setSink(PlanItem sink) {
		this.sink = sink;
	}
}
