/*
 * Builds the top row of the diagram for the current plan: a Result or Failure box, an arrow
 * leading into it, and the PlanDiagram placed right after the arrow. The plan's overall document
 * count goes on row 0 as a label that ends where the plan begins.
 */
package t3.utils.plan.view;

import t3.utils.explain.CopyFormat;
import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DiagramGroup;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.explain.diagram2.Section;
import t3.utils.ascii.shape.AsciiArrow;
import t3.utils.ascii.shape.AsciiQueryBox;
import t3.utils.ascii.shape.PlanDiagram;
import t3.utils.ascii.shape.TextLabel;

public class ResultNode extends Section implements ViewNode {

	@Override
	public void buildInto(DiagramGroup parent) {
		CopyFormat source = getDiagram().getCurrentPlan();
		QueryPlan plan = source.getPlan();

		// add Result box
		long l = plan.getDocumentCount();
		AsciiQueryBox queryBox = newQueryBox(source.isFailed() ? "Failure" : "Result");
		parent.addNode(queryBox);

		// add query arrow
		AsciiArrow arrow = newArrow(new ArrowPoint(queryBox.getWidth() + 6, 1), new ArrowPoint(queryBox.getWidth() - 2, 1));
		arrow.setInfo(new InfoBlock("Query result", "The produced documents are returned as a result of the query"));
		parent.addNode(arrow);
		
		// The same spacing rule is used between stages: the box width plus the arrow width minus 3
		// gives the plan's starting column.
		int w = queryBox.getWidth() + arrow.getWidth() - 3;
		
		// add plan diagram
		PlanDiagram diagram = newPlanDiagram(plan);
		diagram.setX(w);
		parent.addNode(diagram);

		// add the final count
		if(l >= 0) {
			// Only a non-negative count gets a label.
			TextLabel label = newCountLabel(l);
			label.setInfo(new InfoBlock(
					"Document count",
					String.format("%d document(s)", l)
				));
			label.setX(w - label.getWidth());
			label.setY(0);
			parent.addNode(label);
		}
	}

}
