/*
 * Abstract diagram context that carries one ExplainNode as its host, read and written through
 * protected accessors.
 */
package t3.utils.ascii.base;

import t3.utils.explain.ExplainNode;
import t3.utils.explain.diagram2.DiagramContext;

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
