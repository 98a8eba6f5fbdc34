/*
 * Builds the result section of a plan diagram: a Result or Failure box at the top left, an arrow
 * beside it, the plan's sub-layout to the right of the arrow, and a document count label over the
 * arrow when the count is not negative. Positions chain left to right, with each item's x taken
 * from the right edge of the one before. The section itself reports position zero, size -1, no
 * parent and no painting. drawArrows lays out fixed sample arrows.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.CopyFormat;
import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DiagramGroup;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.explain.diagram2.Section;
import t3.utils.explain.diagram.ArrowNode;
import t3.utils.explain.diagram.InfoNode;
import t3.utils.explain.diagram.LabelNode;
import t3.utils.explain.diagram.PlanLayout;
import t3.utils.explain.diagram.TextLabel;

public class AsciiResultPanel extends Section implements DiagramNode {
	
	@Override
	public void buildInto(DiagramGroup g) {
		
		// The plan must not be null here, since its document count is read at once.
		CopyFormat root = getParent().getCurrentPlan();
		QueryPlan plan = root.getPlan();
		long count = plan.getDocumentCount();

		// The result box sits one padding down and two spacings in from the section origin.
		int top = getPadding();
		int left = 2 * getSpacing();

		InfoNode result = createInfo(root.isFailed() ? "Failure" : "Result");
		result.setY(top);
		result.setX(left);
		g.addNode(result);

		// The path runs from x=10*spacing back to 0, right to left; e.g. spacing 5 gives a 50-unit
		// arrow.
		ArrowNode resultArrow = createArrow(count, new ArrowPoint(10 * getSpacing(), 0), new ArrowPoint(0, 0));
		// Subtracting half the head size centers the arrow on the line one padding below the
		// result box's top.
		resultArrow.setY(result.getTop() + getPadding() - resultArrow.getHeadSize()/2);
		resultArrow.setX(result.getRight());
		resultArrow.setInfo(new InfoBlock("Query result", "The produced documents are returned as a result of the query"));
		g.addNode(resultArrow);

		PlanLayout layout = createSubPlan(plan);
		layout.setY(result.getTop());
		// The sub-plan starts where the arrow ends and shares the result box's top.
		layout.setX(resultArrow.getRight());
		g.addNode(layout);

		// Negative counts get no label.
		if (count >= 0) {
			TextLabel c = createCountLabel(count);
			c.setInfo(new InfoBlock("Document count", String.format("%d document(s)", count)));
			// The label is right-aligned to the arrow's end with one spacing gap and raised by
			// half the line width.
			c.setX(resultArrow.getRight() - c.getWidth() - getSpacing());
			c.setY(result.getTop() - resultArrow.getLineWidth()/2);
			g.addNode(c);
		}

		// Two blank characters placed at the sub-plan's bottom-right corner, taking up space
		// without visible text.
		LabelNode test = createLabel("  ");
		test.setX(layout.getRight());
		test.setY(layout.getBottom());
		g.addNode(test);
	}

	@Override
	public int getWidth() {
		// -1 for width and height means the section reports no size of its own.
		return -1;
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public void paint(GC gc) {
		
	}

	@Override
	public DiagramContext getParentNode() {
		return null;
	}

	@Override
	public void addChild(DiagramContext next) {
		
	}

	@Override
	public DiagramContext getContext() {
		return null;
	}

	/** The room above the result box, as much as the result box keeps inside. */
	@Override
	public int getPadding() {
		return 10;
	}

	/** The section stands at the diagram's origin. */
	@Override
	public int getX() {
		return 0;
	}

	@Override
	public int getY() {
		return 0;
	}
	
	/**
	 * Places four bent arrows at the corners of the square from 25 to 275, one per turn direction,
	 * and four straight arrows at the midpoints of its sides, all 50 units long.
	 */
	private void drawArrows(DiagramGroup g) {
		Color c = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		ArrowNode ltr = createArrow(1, c, 1,
			new ArrowPoint(0, 50),
			new ArrowPoint(0, 0),
			new ArrowPoint(50, 0));
		ltr.setX(25);
		ltr.setY(25);
		g.addNode(ltr);
		
		ArrowNode rtt = createArrow(1, c, 1,
			new ArrowPoint(0, 0),
			new ArrowPoint(50, 0),
			new ArrowPoint(50, 50));
		rtt.setX(225);
		rtt.setY(25);
		g.addNode(rtt);
		
		ArrowNode rbr = createArrow(1, c, 1,
			new ArrowPoint(50, 0),
			new ArrowPoint(50, 50),
			new ArrowPoint(0, 50));
		rbr.setX(225);
		rbr.setY(225);
		g.addNode(rbr);
		
		ArrowNode blt = createArrow(1, c, 1,
			new ArrowPoint(50, 50),
			new ArrowPoint(0, 50),
			new ArrowPoint(0, 0));
		blt.setX(25);
		blt.setY(225);
		g.addNode(blt);
		
		
		
		ArrowNode t = createArrow(5, c, 1,
			new ArrowPoint(0, 50),
	        new ArrowPoint(0, 0));
	        t.setX(150);
	        t.setY(25);
	        g.addNode(t);
	        
	        ArrowNode r = createArrow(5, c, 1,
	        	new ArrowPoint(0, 0),
	        	new ArrowPoint(50, 0));
	        r.setX(225);
	        r.setY(150);
	        g.addNode(r);
	        
	        ArrowNode b = createArrow(5, c, 1,
	        	new ArrowPoint(0, 0),
	        	new ArrowPoint(0, 50));
	        b.setX(150);
	        b.setY(225);
	        g.addNode(b);
	        
	        ArrowNode l = createArrow(5, c, 1,
	        	new ArrowPoint(50, 0),
	        	new ArrowPoint(0, 0));
	        l.setX(25);
	        l.setY(150);
	        g.addNode(l);
	}
}
