package t3.utils.ascii.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.plan.PlanRoot;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.view.ArrowPoint;
import t3.utils.plan.view.DiagramContext;
import t3.utils.plan.view.DiagramGroup;
import t3.utils.plan.view.InfoBlock;
import t3.utils.plan.view.Section;
import t3.utils.explain.diagram.ArrowNode;
import t3.utils.explain.diagram.InfoNode;
import t3.utils.explain.diagram.LabelNode;
import t3.utils.explain.diagram.PlanLayout;
import t3.utils.explain.diagram.TextLabel;

public class AsciiResultPanel extends Section implements DiagramNode {
	
	@Override
	public void populate(DiagramGroup g) {
		
		PlanRoot root = getParent().getRoot();
		QueryPlan plan = root.getPlan();
		long count = plan.getRowCount();

		int top = getPadding();
		int left = 2 * getSpacing();

		InfoNode result = newInfoNode(root.isFailed() ? "Failure" : "Result");
		result.setY(top);
		result.setX(left);
		g.add(result);

		// The path runs right to left, so the head points at the result box.
		ArrowNode resultArrow = newCountArrow(count, new ArrowPoint(10 * getSpacing(), 0), new ArrowPoint(0, 0));
		resultArrow.setY(result.getTop() + getPadding() - resultArrow.getHeadSize()/2);
		resultArrow.setX(result.getRight());
		resultArrow.setInfo(new InfoBlock("Query result", "The produced documents are returned as a result of the query"));
		g.add(resultArrow);

		PlanLayout layout = newPlanLayout(plan);
		layout.setY(result.getTop());
		layout.setX(resultArrow.getRight());
		g.add(layout);

		// A negative count means it is unknown, so no label is added.
		if (count >= 0) {
			TextLabel c = newTextLabel(count);
			c.setInfo(new InfoBlock("Document count", String.format("%d document(s)", count)));
			c.setX(resultArrow.getRight() - c.getWidth() - getSpacing());
			c.setY(result.getTop() - resultArrow.getLineWidth()/2);
			g.add(c);
		}

		// A blank label at the layout's bottom-right corner extends the group's extent to cover
		// the layout.
		LabelNode test = newLabel("  ");
		test.setX(layout.getRight());
		test.setY(layout.getBottom());
		g.add(test);
	}

	/**
	 * -1 is returned for both width and height.
	 */
	@Override
	public int getWidth() {
		return -1;
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public void paintFrame(GC gc) {
		
	}

	@Override
	public DiagramContext getPrevious() {
		return null;
	}

	@Override
	public void setNext(DiagramContext next) {
		
	}

	@Override
	public DiagramContext getNext() {
		return null;
	}
	
	private void drawArrows(DiagramGroup g) {
		Color c = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		ArrowNode ltr = newArrow(1, c, 1,
			new ArrowPoint(0, 50),
			new ArrowPoint(0, 0),
			new ArrowPoint(50, 0));
		ltr.setX(25);
		ltr.setY(25);
		g.add(ltr);
		
		ArrowNode rtt = newArrow(1, c, 1,
			new ArrowPoint(0, 0),
			new ArrowPoint(50, 0),
			new ArrowPoint(50, 50));
		rtt.setX(225);
		rtt.setY(25);
		g.add(rtt);
		
		ArrowNode rbr = newArrow(1, c, 1,
			new ArrowPoint(50, 0),
			new ArrowPoint(50, 50),
			new ArrowPoint(0, 50));
		rbr.setX(225);
		rbr.setY(225);
		g.add(rbr);
		
		ArrowNode blt = newArrow(1, c, 1,
			new ArrowPoint(50, 50),
			new ArrowPoint(0, 50),
			new ArrowPoint(0, 0));
		blt.setX(25);
		blt.setY(225);
		g.add(blt);
		
		
		
		ArrowNode t = newArrow(5, c, 1,
			new ArrowPoint(0, 50),
	        new ArrowPoint(0, 0));
	        t.setX(150);
	        t.setY(25);
	        g.add(t);
	        
	        ArrowNode r = newArrow(5, c, 1,
	        	new ArrowPoint(0, 0),
	        	new ArrowPoint(50, 0));
	        r.setX(225);
	        r.setY(150);
	        g.add(r);
	        
	        ArrowNode b = newArrow(5, c, 1,
	        	new ArrowPoint(0, 0),
	        	new ArrowPoint(0, 50));
	        b.setX(150);
	        b.setY(225);
	        g.add(b);
	        
	        ArrowNode l = newArrow(5, c, 1,
	        	new ArrowPoint(50, 0),
	        	new ArrowPoint(0, 0));
	        l.setX(25);
	        l.setY(150);
	        g.add(l);
	}
}
