/*
 * Ordered set of diagram nodes that draws them in insertion order within one begin/end pass and
 * hit-tests them in reverse, so the node drawn last, on top, wins a click.
 */
package t3.utils.explain.diagram2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class DiagramGroup extends ScopedPropertyStore
{
	private List<DiagramContext> nodes = new ArrayList<DiagramContext>();

	public void addNode(DiagramContext node)
	{
		this.nodes.add(node);
	}

	public int getMaxWidth()
	{
		// How far the nodes reach; zero for an empty group.
		return nodes.stream().map((n)->n.getRight()).max(Integer::compareTo).orElse(0);
	}

	public int getMaxHeight()
	{
		// Lowest bottom edge of any node; zero for an empty group.
		return nodes.stream().map((n)->n.getBottom()).max(Integer::compareTo).orElse(0);
	}

	public void renderTree(ResourceType drawContext)
	{
		drawContext.begin();
		try {
			for (DiagramContext node : nodes)
				drawContext.render(node);
		}
		finally {
			// In finally, so a render that throws still closes the pass.
			drawContext.end();
		}
	}

	public DiagramContext findNodeAt(ResourceType drawContext, int x, int y)
	{
		for (DiagramContext node : Lists.reverse(nodes)) {
			DiagramContext res = node.hitTest(drawContext, x, y);
			if (res != null)
				return res;
		}
		return null;
	}

}
