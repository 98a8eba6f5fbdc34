/*
 * Draws a polyline arrow in box-drawing characters on a text canvas and records which cells were
 * actually painted. setPath checks that each segment is horizontal or vertical and sets the
 * bounding box from the points. render then walks the segments in order, drawing each one relative
 * to that box, and ends with a head pointing along the last segment. hitTest checks the recorded
 * cells, so it only matches after a render.
 */
package t3.utils.ascii.shape;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.ViewNode;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractArrow;

public class AsciiArrow extends AbstractArrow implements ViewNode {
	
	/**
	 * Path corners in the same coordinates as getLeft and getTop, kept in drawing order.
	 */
	private List<ArrowPoint> points;
	/**
	 * Arrow-local cells that plotChar reported as drawn; render fills it and hitTest reads it.
	 */
	private Set cells;
	
	public AsciiArrow(DiagramContext parent) {
		super(parent);
		this.points = new ArrayList<>();
		this.cells = new HashSet();
	}

	public void setPath(ArrowPoint... sourcePoints) {
		if (sourcePoints.length < 2) {
			throw new IllegalArgumentException("expected at least two arrow path points");
		}
		
		ArrowPoint last = null;
		for(ArrowPoint p : sourcePoints) {
			// A repeated point is neither vertical nor horizontal, so it is rejected.
			boolean vertical =
					last != null && p.x == last.x && p.y != last.y;
			boolean horizontal =
					last != null && p.y == last.y && p.x != last.x;
			
			if (last != null && !vertical && !horizontal) {
				throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
			}
			
			this.points.add(p);
			last = p;
		}
		
		// The box spans the points inclusively; e.g. x values 3 and 7 give left 3 and width 5.
		setX(
			points.stream()
				.map(p -> p.x)
				.reduce(Integer.MAX_VALUE, Integer::min)
		);
		setY(
			points.stream()
				.map(p -> p.y)
				.reduce(Integer.MAX_VALUE, Integer::min)
		);
		// getLeft reads the value set just above, so the minimum must be set before the width.
		setWidth(
			points.stream()
				.map(p -> p.x)
				.reduce(Integer.MIN_VALUE, Integer::max)
		- getLeft() + 1);
		setHeight(
			points.stream()
				.map(p -> p.y)
				.reduce(Integer.MIN_VALUE, Integer::max)
		- getTop() + 1);
	}

	@Override
	public void render(DrawContext g) {
		// End cell of the latest segment, where the head is drawn once the loop finishes.
		int ox = 0;
		int oy = 0;
		
		// Head glyph of the most recent segment, so after the loop it points along the last one.
		Character head = null;
		
		Iterator<ArrowPoint> it = points.iterator();
		// setPath must run first, since an empty path makes next() throw NoSuchElementException.
		ArrowPoint from = it.next();
		
		while (it.hasNext()) {
			ArrowPoint to = it.next();
			boolean up = false;
			boolean down = false;
			boolean left = false;
			boolean right = false;
			 
			Character headC, bodyC, tailC;
			int n;
			// Each segment is a start cap, body cells and an end cap; n counts its cells with both
			// ends, e.g. y=2 to y=5 gives n=4.
			if (to.x == from.x && to.y != from.y) {
				if (to.y > from.y) {
					headC = '╷';
					bodyC = '│';
					tailC = '╵';
					head = '▼';
					down = true;
					n = to.y - from.y + 1;
				} else {
					headC = '╵';
					bodyC = '│';
					tailC = '╷';
					head = '▲';
					up = true;
					n = from.y - to.y + 1;
				}
						
			} else if (to.y == from.y && to.x != from.x) {
				if (to.x > from.x) {
					headC = '╶';
					bodyC = '─';
					tailC = '╴';
					head = '►';
					right = true;
					n = to.x - from.x + 1;
				} else {
					headC = '╴';
					bodyC = '─';
					tailC = '╶';
					head = '◄';
					left = true;
					n = from.x - to.x + 1;
				}
				
			} else {
				throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
			}
			// Converts to coordinates local to the arrow's box.
			int x = from.x - getLeft();
			int y = from.y - getTop();
			plot(g, x, y, headC);
			
			x += right ? 1 : (left ? -1 : 0);
			y += down ? 1 : (up ? -1 : 0);
			
			// The n - 2 body cells fill the gap between the caps.
			for(int i = 0; i < n - 2; i++) {
				plot(g, x, y, bodyC);
				x += right ? 1 : (left ? -1 : 0);
				y += down ? 1 : (up ? -1 : 0);
			}
			// A corner is plotted as this segment's end cap and then again as the next segment's
			// start cap.
			plot(g, x, y, tailC);
			ox = x;
			oy = y;
			
			from = to;
		}

		// the arrow head goes on the end of the last segment
		plot(g, ox, oy, head);
	}
	
	/**
	 * g must be a TextCanvas, otherwise the cast throws ClassCastException.
	 */
	private void plot(DrawContext g, int x, int y, Character c) {
		if (((TextCanvas) g).plotChar(x, y, c)) {
			cells.add(new ArrowPoint(x, y));
		}
	}
	
	/**
	 * A match depends on how ArrowPoint defines equality and hashing.
	 */
	@Override
	protected boolean hitTest(DrawContext g, int x, int y) {
		return cells.contains(new ArrowPoint(x, y));
	}
}
