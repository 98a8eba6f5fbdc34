/*
 * Builds the bordered box that stands for a table or index under a stage. setHost stacks an icon
 * on row 0 and the host type on row 1. labelAt then adds the shortened display name on row 2 and
 * wraps the rows in a border. Every later width change recenters them.
 */
package t3.utils.ascii.shape;

import t3.utils.BinaryTypeNames;
import t3.utils.explain.ExplainNode;
import t3.utils.explain.stages.items.hosts.TableHost;
import t3.utils.explain.stages.items.hosts.IndexHost;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.Box;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractHost;

public class ContainerNode extends AbstractHost implements Box {

	public ContainerNode(DiagramContext owner) {
		super(owner);
	}

	@Override
	public void setHost(ExplainNode host) {
		super.setHost(host);
		newIcon(iconFor(getHost())).setY(0);
		newText(getHost().getType()).setY(1);
	}

	/**
	 * Needs setHost first for getHost(). Resize moves the three rows down one so they sit inside
	 * the border.
	 */
	public void labelAt(int width, int offset) {
		newText(BinaryTypeNames.abbreviate(getHost().getDisplayName(), offset - 4)).setY(2);
		resize(width);
	}

	@Override
	public void setWidth(int w) {
		super.setWidth(w);
		centerChildren();
	}

	@Override
	public void render(DrawContext canvas) {
		drawBorder((TextCanvas)canvas);
	}
	
	/**
	 * Only TableHost and IndexHost have icons; any other host type throws.
	 */
	private static String iconFor(ExplainNode host) {
		if(host instanceof TableHost) {
			return "{}";
		}
		if(host instanceof IndexHost) {
			return "\u2261\u2261";
		}
		throw new IllegalArgumentException(String.format("no icon for %s",
				host.getClass().getSimpleName()));
	}
}
