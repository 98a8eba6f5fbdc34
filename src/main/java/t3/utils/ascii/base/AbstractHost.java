package t3.utils.ascii.base;

import t3.utils.plan.ExplainNode;
import t3.utils.plan.view.DiagramContext;

/**
 * Holds an ExplainNode, which may be null until setHost is called.
 */
public abstract class AbstractHost extends DiagramContext {
	private ExplainNode host;

	protected AbstractHost(DiagramContext parent) {
		super(parent);
	}

	protected ExplainNode getHost() {
		return host;
	}

	protected void setHost(ExplainNode host) {
		this.host = host;
	}
}
