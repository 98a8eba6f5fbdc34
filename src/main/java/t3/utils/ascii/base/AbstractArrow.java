/*
 * Abstract base for arrow shapes, each attached to a parent diagram context.
 */
package t3.utils.ascii.base;

import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractArrow extends DiagramContext {

	protected AbstractArrow(DiagramContext parent) {
		super(parent);
	}

}
