/*
 * Builds the node tree for one query plan. Plan items become stage nodes laid out left to right,
 * joined by leftward arrows that carry examined-document counts. An item with an explain node also
 * gets an icon row below it, reached by a zigzag arrow for random access or an L-shaped arrow for
 * sequential access. Each child plan gets its own PlanLayout, stacked to the right and joined back
 * by a connector arrow. layoutStages computes every coordinate first, stretches the last stage if
 * the connectors reach below it, and only then sets this layout's size and attaches the children.
 */
package t3.utils.explain.diagram;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;

import t3.utils.BinaryTypeNames;
import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.ascii.base.AbstractRoot;
import t3.utils.ascii.swt.DiagramNode;

/** Lays out the stages and sub-plans of a query plan.
 */
public class PlanLayout extends AbstractRoot implements DiagramNode {

	public PlanLayout(DiagramContext ctx) {
		super(ctx);
	}

	/**
	 * Draws nothing itself; everything visible in a plan is a child node created by layoutStages.
	 */
	@Override
	public void paint(GC gc) {
		;
	}

	/**
	 * Makes a single pass over the items in which left is the running x cursor and bottom is the
	 * lowest edge seen so far; the sub-plan pass then starts at the final left.
	 */
	public void layoutStages(QueryPlan qp) {
		List<QueryPlan> children = qp.getChildren();
		int left = 0, bottom = 0, right = 0;
		List<StageNodeLayout> plans = new ArrayList<>();
		List<IconRowLayout> rows = new ArrayList<>();
		List<ArrowNode> pLines1 = new ArrayList<>();
		List<ArrowNode> pLines2 = new ArrayList<>();
		List<TextLabel> docCounts = new ArrayList<>();
		List<LabelNode> pLabels = new ArrayList<>();
		List<PlanLayout> subPlans = new ArrayList<>();
		StageNodeLayout lastStage = null;
		ArrowNode lastArrow = null;
		IconRowLayout lastIconRow = null;
		ArrowNode lastPlanArrow = null;

		/* Lay out all plan items. */
		List<PlanItem> pis = qp.getItems();
		for (int index = 0; index < pis.size(); ++index) {
			PlanItem pi = pis.get(index);
			/* Examined documents count relevant to previous plan item. */
			long henceCount = pi.getDocumentsExamined();
			// Each item after the first is preceded by a horizontal arrow from x = 10 spacings to
			// x = 0; the head sits at the last point, so it points left into the previous stage.
			if (index > 0) {
				/* Observed documents enter the next stage arrow node. */
				ArrowNode movStep = createArrow(henceCount,
					new ArrowPoint(getSpacing() * 10, 0),
					new ArrowPoint(0, 0)
				);
				movStep.setX(left);
				// The arrow's top margin is half its head size, so its line lands exactly at
				// getRowHeight(); e.g. line width 2 gives head size 2 + max(6, 8) = 10, so Y =
				// rowHeight - 5.
				movStep.setY(getRowHeight() - movStep.getHeadSize() / 2);
				movStep.setInfo(new InfoBlock("Stage execution step", "This arrow indicates processing of the documents within the same stage"));
				pLines1.add(movStep);

				/* Observed documents count label just below stage movement arrow.
				 * Negative counts are not displayed. */
				if (henceCount >= 0) {
					TextLabel countLabel = createCountLabel(henceCount);
					countLabel.setX(movStep.getRight() - countLabel.getWidth() - getSpacing());
					// lastStage still refers to the previous item's stage here, so the count
					// aligns with its top, raised by half the line width.
					countLabel.setY(lastStage.getY() - movStep.getLineWidth() / 2);
					countLabel.setInfo(new InfoBlock("Documents examined", String.format("%d document(s)", henceCount)));
					docCounts.add(countLabel);
				}

				/* Shift beyond the stage movement arrow. */
				left = movStep.getRight();
				bottom = Math.max(bottom, movStep.getBottom());
			}

			/* Stage icon. */
			StageNodeLayout stageIcon = createStageNode(pi);
			stageIcon.setX(left);
			stageIcon.setY(0);
			plans.add(stageIcon);
			lastStage = stageIcon;

			ExplainNode ea = pi.getExplainNode();
			if (ea != null) {
				/* Row of icons below the stage icon, to which the arrow points. */
				IconRowLayout iconRow = createIconRow(ea, stageIcon.getWidth() - 6 * getSpacing(), stageIcon.getWidth() * 2);
				// The stage only widens, never shrinks, to match the row; the row is then centred
				// under it, two rows below its bottom.
				if (stageIcon.getWidth() < iconRow.getWidth()) {
					stageIcon.setWidth(iconRow.getWidth());
				}
				iconRow.setX(stageIcon.getX() + (stageIcon.getWidth() - iconRow.getWidth()) / 2);
				iconRow.setY(stageIcon.getBottom() + getRowHeight() * 2);
				rows.add(iconRow);
				lastIconRow = iconRow;

				long fetches = ea.getIoCount();
				long bytes = ea.getEstimatedBytes();
				// Random access draws a zigzag: down half the gap, right to two thirds of the row
				// width less two spacings, then down past the row top by one row plus the line
				// width, so the head reaches into the row.
				if (pi.isRandomAccess()) {
					/* Observed random I/O access of collection or index items. */
					ArrowNode toExpr = createArrow(fetches,
						new ArrowPoint(0, 0),
						new ArrowPoint(0, (iconRow.getY() - stageIcon.getBottom()) / 2),
						new ArrowPoint((iconRow.getWidth() - 2 * getSpacing()) * 2 / 3, (iconRow.getY() - stageIcon.getBottom()) / 2),
						new ArrowPoint((iconRow.getWidth() - 2 * getSpacing()) * 2 / 3, iconRow.getY() - stageIcon.getBottom() + getRowHeight() + lineWidthFor(fetches))
					);
					toExpr.setX(iconRow.getX() + 2 * getSpacing());
					toExpr.setY(stageIcon.getBottom());
					toExpr.setInfo(new InfoBlock("Random I/O operation", String.format("The zigzag arrow indicates that the target %s is accessed in random order", ea.getType().toLowerCase())));

					/* Estimated size label next to the arrow. */
					if (fetches >= 0) {
						InfoBlock cBlk = new InfoBlock("I/O operation count", String.format("%d I/O operation(s)%s", fetches, bytes >= 0 ? String.format(", estimated %d byte(s)", bytes) : ""));
						if (bytes >= 0) {
							LabelNode pLabel = createLabel(BinaryTypeNames.formatBytes(bytes));
							// The arrow's right edge includes the half of the head that sticks out
							// past the line; subtracting (head - line) / 2 brings the label back
							// to the line's edge before one spacing is added.
							pLabel.setX(toExpr.getRight() - (toExpr.getHeadSize() - toExpr.getLineWidth()) / 2 + getSpacing());
							// Subtracting one row before halving centres a label one row tall in
							// the gap between the stage and the icon row.
							pLabel.setY((stageIcon.getBottom() + iconRow.getY() - getRowHeight()) / 2);
							pLabel.setInfo(cBlk);
							pLabels.add(pLabel);
						}
					}
					pLines1.add(toExpr);
					lastArrow = toExpr;
				} else {
					/* Observed sequential I/O access of collection or index items. */
					int maxSpan = iconRow.getWidth() / 2 - 3 * getSpacing() - 16;
					int bodyMinSpan = ArrowNode.computeSpan(lineWidthFor(fetches));
					if (bodyMinSpan > maxSpan) {
						iconRow.setWidth((bodyMinSpan + 3 * getSpacing() + 16) * 2);
						if (stageIcon.getWidth() < iconRow.getWidth()) {
							stageIcon.setWidth(iconRow.getWidth());
						}
						iconRow.setX(stageIcon.getX() + (stageIcon.getWidth() - iconRow.getWidth()) / 2);
					}
					/* L-shaped arrow from the stage icon to the icon row. */
					ArrowNode toExpr = createArrow(fetches,
						new ArrowPoint(0, 0),
						new ArrowPoint(0, iconRow.getY() - stageIcon.getBottom() + getRowHeight() / 2 + 16),
						new ArrowPoint(iconRow.getWidth() / 2 - 3 * getSpacing() - 16, iconRow.getY() - stageIcon.getBottom() + getRowHeight() / 2 + 16)
					);
					toExpr.setX(iconRow.getX() + 2 * getSpacing());
					toExpr.setY(stageIcon.getBottom());
					toExpr.setInfo(new InfoBlock("Sequential I/O operation", String.format("The L-shaped arrow indicates that the target %s is accessed sequentially", ea.getType().toLowerCase())));

					/* Estimated size label in the middle between stage icon and icon row. */
					if (fetches >= 0) {
						InfoBlock cBlk = new InfoBlock("I/O operation count", String.format("%d I/O operation(s)%s", fetches, bytes >= 0 ? String.format(", estimated %d byte(s)", bytes) : ""));
						if (bytes >= 0) {
							LabelNode pLabel = createLabel(BinaryTypeNames.formatBytes(bytes));
							// The L's vertical leg sits at the arrow's left edge, so the label
							// starts one line width plus a spacing to its right.
							pLabel.setX(toExpr.getX() + toExpr.getLineWidth() + getSpacing());
							pLabel.setY((stageIcon.getBottom() + iconRow.getY() - getRowHeight()) / 2);
							pLabel.setInfo(cBlk);
							pLabels.add(pLabel);
						}
					}
					pLines1.add(toExpr);
					lastArrow = toExpr;
				}

				/* Shift outside the icon row. */
				left = stageIcon.getRight();
				for (int i = 0; i < pLabels.size(); ++i) {
					LabelNode pLabel = pLabels.get(i);
					left = Math.max(stageIcon.getRight(), stageIcon.getRight() + pLabel.getSpacing());
				}
				bottom = Math.max(bottom, iconRow.getBottom());
			} else {
				/* Nothing. Shift outside the stage node. */
				left = stageIcon.getRight();
				bottom = Math.max(bottom, stageIcon.getBottom());
			}
		}

		/* Lay out all sub-plans. */
		int subLeft = 0;
		int subBottom = 0;
		int subTop = getRowHeight();
		/* Leave room for the connectors to the sub-plans. */
		int shift = children.isEmpty() ? 0 : (6 + children.size() * 4) * getSpacing();
		for (int i = 0; i < children.size(); ++i) {
			QueryPlan plan = children.get(i);
			long fetches = plan.getDocumentCount();
			PlanLayout subPlan = createSubPlan(plan);
			subPlan.setX(left + shift);
			// Sub-plans stack downward from y = 0 with two rows between them; subLeft keeps the
			// width of the widest one.
			subPlan.setY(i == 0 ? subBottom : subBottom + getRowHeight() * 2);
			subBottom = subPlan.getBottom();
			subLeft = Math.max(subLeft, subPlan.getWidth());
			subPlans.add(subPlan);

			/* Arrow connecting the sub-plan to this plan. */
			ArrowNode subPlanLine;
			// The first connector is straight, at the initial subTop of one row, which matches the
			// first sub-plan's arrow row.
			if (i == 0) {
				subPlanLine = createArrow(fetches,
					new ArrowPoint(shift - 1, 0),
					new ArrowPoint(0, 0)
				);
			} else {
				// Later connectors start one row below their sub-plan's top, run left to a column
				// (4i + 3) spacings in, rise to y = 0 and end at x = 0. Each later one turns
				// further left and its top leg runs lower, so the legs nest without crossing.
				subPlanLine = createArrow(fetches,
					new ArrowPoint(shift - 1, subPlan.getY() - subTop + getRowHeight()),
					new ArrowPoint(shift - 1 - (4 * i + 3) * getSpacing(), subPlan.getY() - subTop + getRowHeight()),
					new ArrowPoint(shift - 1 - (4 * i + 3) * getSpacing(), 0),
					new ArrowPoint(0, 0)
				);
			}
			subPlanLine.setX(left);
			// The top-touching head segment sets the top margin to half the head size, so y = 0 of
			// the points lands at subTop; subTop then steps down at least one row for the next top
			// leg.
			subPlanLine.setY(subTop - subPlanLine.getHeadSize() / 2);
			subTop += Math.max(getRowHeight(), subPlanLine.getHeadSize());
			subPlanLine.setInfo(new InfoBlock("Next stage", "This arrow indicates transfer of the documents to the next stage"));
			pLines2.add(subPlanLine);
			lastPlanArrow = subPlanLine;

			if (fetches >= 0) {
				TextLabel countLabel = createCountLabel(fetches);
				countLabel.setX(subPlanLine.getRight() - countLabel.getWidth() - getSpacing());
				countLabel.setY(subPlan.getY() - subPlanLine.getLineWidth() / 2);
				countLabel.setInfo(new InfoBlock("Document count", String.format("%d document(s)", fetches)));
				docCounts.add(countLabel);
			}
		}

		/* Stage may not be as tall as its sub-plan arrows so we
		 * have to shift all vertical contents down. */
		if (lastPlanArrow != null) {
			// This is the height the last stage needs for the last connector's top leg to end
			// against it; subTop has already stepped past that leg, hence the head size is taken
			// back and a row added.
			int arrowHeight = subTop - lastPlanArrow.getHeadSize() + getRowHeight();
			if (lastStage.getHeight() < arrowHeight) {
				int dy = arrowHeight - lastStage.getHeight();
				lastStage.setHeight(arrowHeight);
				// Only the last item's arrow and icon row hang below the stretched stage, so they
				// move down by the same dy.
				if (lastArrow != null) {
					lastArrow.setY(lastArrow.getY() + dy);
				}
				if (lastIconRow != null) {
					lastIconRow.setY(lastIconRow.getY() + dy);
					bottom = Math.max(bottom, lastIconRow.getBottom());
				} else {
					bottom = Math.max(bottom, lastStage.getBottom());
				}
			}
		}

		/* Total size covers both the plan items and the sub-plans. */
		right = left + shift + subLeft;
		bottom = Math.max(bottom, subBottom);

		setWidth(right);
		setHeight(bottom);
		// Children are attached only after every position and size, including the late stretch of
		// the last stage, has been settled.
		plans.forEach(stageIcon -> addChild(stageIcon));
		subPlans.forEach(subPlan -> addChild(subPlan));
		rows.forEach(iconRow -> addChild(iconRow));
		pLines1.forEach(pLine -> addChild(pLine));
		pLines2.forEach(pLine -> addChild(pLine));
		pLabels.forEach(pLabel -> addChild(pLabel));
		docCounts.forEach(docCount -> addChild(docCount));
	}

	@Override
	public void render(DrawContext gc) {
	}

	/**
	 * Never reports a hit on the layout itself; the info blocks belong to its child nodes.
	 */
	@Override
	protected boolean hitTest(DrawContext ctx, int x, int y) {
		return false;
	}

}
