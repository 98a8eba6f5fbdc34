/*
 * Lays out one query plan as text: its stages in a left-to-right row joined by arrows, a resource
 * box under each stage that has a host, and the child plans stacked in a column to the right. Each
 * child plan is a nested PlanDiagram with its own arrow. layoutPlan tracks the next free column w
 * and the row height h, and gathers every shape in lists. It attaches them only once the diagram's
 * size is set.
 */
package t3.utils.ascii.shape;

import java.util.ArrayList;
import java.util.List;

import t3.utils.BinaryTypeNames;
import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.plan.view.ViewNode;
import t3.utils.ascii.base.AbstractRoot;

public class PlanDiagram extends AbstractRoot implements ViewNode {
	public PlanDiagram(DiagramContext owner) {
		super(owner);
	}

	public void layoutPlan(QueryPlan plan) {
		List nextPlans = plan.getChildren();
		int w = 0;
		int h = 0;
		int maxSubplanWidth = 0;
		int depth = 0;
		List<StageBox> stageBoxes = new ArrayList<>();
		List<ContainerNode> containers = new ArrayList<>();
		List<AsciiArrow> internalArrows = new ArrayList<>();
		List<AsciiArrow> betweenStagesArrows = new ArrayList<>();
		List<TextLabel> countLabels = new ArrayList<>();
		List<AsciiText> sizeLabels = new ArrayList<>();
		List<PlanDiagram> subplans = new ArrayList<>();

		// room for the arrows to the next stages
		int extraWidth = 6 + 4 * (nextPlans.size() - 1);
		// With no children the formula would leave 2, so the gap is zeroed.
		if(nextPlans.isEmpty()) {
			extraWidth = 0;
		}
		boolean isFirst = true;
		// add the stages in a row
		for(PlanItem stage : (List<PlanItem>) plan.getItems()) {
			// Each later stage is joined to the previous one by an arrow on row 1 that starts two
			// columns inside the previous box.
			if(!isFirst) {
				// add connecting arrow
				AsciiArrow arrow = newArrow(
						new ArrowPoint(w + 6, 1), 
						new ArrowPoint(w - 2, 1));
				arrow.setInfo(new InfoBlock("Stage execution step", "This arrow indicates processing of the documents within the same stage"));
				internalArrows.add(arrow);
				w += arrow.getWidth() - 3; // account for borders
				h = Math.max(h, arrow.getHeight());
				// add count label
				long l = stage.getDocumentsExamined();
				// A negative count means unknown, so no label; otherwise the label sits above the
				// arrow and ends one column before its right end.
				if(l >= 0) {
					TextLabel label = newCountLabel(l);
					label.setX(arrow.getRight() - label.getWidth() - 1);
					label.setY(arrow.getY() - 1);
					label.setInfo(new InfoBlock(
							"Document(s) examined",
							String.format("%d document(s)", l)
						));
					countLabels.add(label);
				}
			}
			// add stage box
			StageBox sb = newStageBox(stage);
			sb.setX(w);
			// The box keeps one inner row per child plan so the arrow to child i can end on row i
			// + 1; three children force a height of 5, with arrows on rows 1 to 3.
			if(sb.getHeight() < 2 + nextPlans.size()) {
				sb.setHeight(2 + nextPlans.size());
			}
			stageBoxes.add(sb);
			// check if stage is a resource
			ExplainNode host = stage.getExplainNode();
			if(host != null) {
				// The stage box widens to fit the resource box, which is then centred under it one
				// row below.
				ContainerNode cn = newContainerNode(host, sb.getWidth() - 6, sb.getWidth() * 2);
				if(sb.getWidth() < cn.getWidth()) {
					sb.setWidth(cn.getWidth());
				}
				cn.setX(sb.getX() + (sb.getWidth() - cn.getWidth()) / 2);
				cn.setY(sb.getBottom() + 1);
				containers.add(cn);
				// add its arrow
				AsciiArrow arrow;
				long size = host.getEstimatedBytes();
				long count = host.getIoCount();
				// Random access draws a zigzag from the box centre to two columns inside the
				// resource box. Sequential access draws an L from there straight down and then
				// right along it.
				if(stage.isRandomAccess()) {
					arrow = newArrow(
							new ArrowPoint(sb.getX() + sb.getWidth() / 2, sb.getBottom() - 1), 
							new ArrowPoint(sb.getX() + sb.getWidth() / 2, sb.getBottom()),
							new ArrowPoint(cn.getX() + 2, sb.getBottom()),
							new ArrowPoint(cn.getX() + 2, cn.getY() + 1)
							);
					arrow.setInfo(new InfoBlock("Random I/O operation", 
							String.format("The zigzag arrow indicates that the target %s is accessed in random order", 
									host.getType().toLowerCase())));
					// The info block needs a known count, and the size label also needs a known
					// size; the label sits on the stage's bottom row right of the arrow's stroke.
					if(count >= 0) {
						InfoBlock ib = new InfoBlock(
								"I/O operation count", 
								String.format(
										"%d I/O operation(s)%s", 
										count, 
										size >= 0 ? String.format(", estimated %d byte(s)", size) : ""));
						if(size >= 0) {
							// add a text label for side label
							AsciiText at = newText(BinaryTypeNames.formatSize(size));
							at.setY(sb.getBottom());
							at.setX(sb.getX() + sb.getWidth() / 2 + 2);
							at.setInfo(ib);
							sizeLabels.add(at);
						}
					}
				} else {
					arrow = newArrow(
							new ArrowPoint(cn.getX() + 2, sb.getBottom() - 1), 
							new ArrowPoint(cn.getX() + 2, cn.getY() + 1),
							new ArrowPoint(cn.getRight() - 4, cn.getY() + 1)
							);
					arrow.setInfo(new InfoBlock("Sequential I/O operation", 
							String.format("The L-shaped arrow indicates that the target %s is accessed sequentially", 
									host.getType().toLowerCase())));
					if(count >= 0) {
						InfoBlock ib = new InfoBlock(
								"I/O operation count", 
								String.format(
										"%d I/O operation(s)%s", 
										count, 
										size >= 0 ? String.format(", estimated %d byte(s)", size) : ""));
						if(size >= 0) {
							// add a text label for side label
							AsciiText at = newText(BinaryTypeNames.formatSize(size));
							at.setY(sb.getBottom());
							at.setX(cn.getX() + 4);
							at.setInfo(ib);
							sizeLabels.add(at);
						}
					}
				}
				
				internalArrows.add(arrow);
				w += Math.max(sb.getWidth(), cn.getWidth());
				h = Math.max(h, cn.getBottom() - sb.getY());
			} else {
				w += sb.getWidth();
				h = Math.max(h, sb.getHeight());
			}
			isFirst = false;
		}
		// add next stages with their arrows
		for(int i = 0; i < nextPlans.size(); ++i) {
			QueryPlan subplan = (QueryPlan) nextPlans.get(i);
			PlanDiagram subplanNode = newPlanDiagram(subplan);
			subplanNode.setX(extraWidth + w);
			// The first child sits at row 0 and each later one a row below the previous bottom;
			// heights 4 and 3 give tops 0 and 5 and a depth of 8.
			if(i == 0) {
				subplanNode.setY(depth);
				depth = subplanNode.getHeight();
			} else {
				subplanNode.setY(depth + 1); // because of line shift
				depth += subplanNode.getHeight() + 1;
			}
			maxSubplanWidth = Math.max(maxSubplanWidth, subplanNode.getWidth());
			subplans.add(subplanNode);

			AsciiArrow arrow;
			// Later children get an L-arrow turning at column w + extraWidth - 4i - 1, four
			// columns further left per child so the strokes stay apart. With three children, child
			// 1 turns at w + 9 and child 2 at w + 5.
			if(i == 0) {
				// the first plan has horizontal arrow
				arrow = newArrow(
						new ArrowPoint(w + extraWidth, 1),
						new ArrowPoint(w - 2, 1));
			} else {
				// plans below are pointed with the "L"-arrow
				arrow = newArrow(
						new ArrowPoint(w + extraWidth,
								subplanNode.getY() + 1),
						new ArrowPoint(w + extraWidth
								- 4 * i - 1, subplanNode.getY() + 1),
						new ArrowPoint(w + extraWidth - 4 * i - 1, i + 1),
						new ArrowPoint(w - 2, i + 1)
						);
			}
			betweenStagesArrows.add(arrow);
			arrow.setInfo(new InfoBlock("Next stage", "This arrow indicates transfer of the documents to the next stage"));
			// add next stage label:
			long l = subplan.getDocumentCount();
			// The label ends at the child's left edge, two rows above the arrow's bottom.
			if(l >= 0) {
				// add a text label on the right side of the arrow
				TextLabel label = newCountLabel(l);
				label.setX(w + extraWidth - label.getWidth());
				label.setY(arrow.getBottom() - 2);
				label.setInfo(new InfoBlock(
						"Document count",
						String.format("%d document(s)", l)
					));
				countLabels.add(label);
			}
		}
		// memorize width and height
		setWidth(w + extraWidth + maxSubplanWidth);
		setHeight(Math.max(h, depth));
		
		stageBoxes.forEach(this::attach);
		subplans.forEach(this::attach);
		containers.forEach(this::attach);
		internalArrows.forEach(this::attach);
		betweenStagesArrows.forEach(this::attach);
		sizeLabels.forEach(this::attach);
		countLabels.forEach(this::attach);
		
	}
	
	/**
	 * Draws nothing and never reports a hit; all output comes from the attached children.
	 */
	@Override
	public void render(DrawContext canvas) {}

	@Override
	protected boolean hitTest(DrawContext canvas, int x, int y) {
		return false;
	}

}
