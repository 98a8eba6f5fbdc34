/*
 * Abstract base for box shapes, each placed under a parent diagram context.
 */
package t3.utils.ascii.base;

import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractBox extends DiagramContext {

	protected AbstractBox(DiagramContext parent) {
		super(parent);
	}
	
}
