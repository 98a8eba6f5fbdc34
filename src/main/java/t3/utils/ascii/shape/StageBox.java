/*
 * Draws one plan stage as a bordered box. setSink stacks an icon chosen by the item's class, the
 * title lines and, for default items with a known time, a duration label. It then adds the border
 * and attaches a hover block holding the title and the formatted stage details. The duration label
 * is pinned to the lower-right corner and re-pinned whenever the width or height changes, so it
 * stays in place when the plan layout resizes the box after setSink.
 */
package t3.utils.ascii.shape;

import org.bson.Document;

import t3.utils.json.text.format.DocumentFormatter;
import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.IndexScan;
import t3.utils.explain.stages.StageNode;
import t3.utils.explain.stages.items.BottomItemsNode;
import t3.utils.explain.stages.items.CancelNode;
import t3.utils.explain.stages.items.CogNode;
import t3.utils.explain.stages.items.CollectionScanNode;
import t3.utils.explain.stages.items.EofNode;
import t3.utils.explain.stages.items.FilterKeyNode;
import t3.utils.explain.stages.items.FilterNode;
import t3.utils.explain.stages.items.IdIndexScanNode;
import t3.utils.explain.stages.items.IndexScanBaseNode;
import t3.utils.explain.stages.items.IndexScanNode;
import t3.utils.explain.stages.items.LeftJoinNode;
import t3.utils.explain.stages.items.TopItemsNode;
import t3.utils.explain.stages.items.LookupNode;
import t3.utils.explain.stages.items.MapNode;
import t3.utils.explain.stages.items.MergeNode;
import t3.utils.explain.stages.items.MergeUnionNode;
import t3.utils.explain.stages.items.MultiIteratorNode;
import t3.utils.explain.stages.items.OrNode;
import t3.utils.explain.stages.items.ProjectionNode;
import t3.utils.explain.stages.items.ProjectionNode2;
import t3.utils.explain.stages.items.ProjectionNode3;
import t3.utils.explain.stages.items.SortAscNode;
import t3.utils.explain.stages.items.SortBufferNode;
import t3.utils.explain.stages.items.SortKeyNode;
import t3.utils.explain.stages.items.SortMergeNode;
import t3.utils.explain.stages.items.CountScanNode;
import t3.utils.explain.stages.items.SubplanNode;
import t3.utils.explain.stages.items.TextMatchNode;
import t3.utils.explain.stages.items.TextNode2;
import t3.utils.explain.stages.items.WarningNode;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.plan.view.Box;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractSink;

public class StageBox extends AbstractSink implements Box {
	/**
	 * Null unless setSink created a duration label; every positioning step checks for that.
	 */
	private AsciiDuration durationBox = null; // lower right corner
	
	public StageBox(DiagramContext owner) {
		super(owner);
	}

	@Override
	public void setSink(PlanItem sink) {
		super.setSink(sink);
		AsciiLabel label = newIcon(iconFor(getSink()));
		label.setY(0);
		String[] lines = getSink().getTitle().split("\n");
		int pos = label.getBottom();
		// Each title line gets its own row, starting right under the icon; pos ends one past the
		// last used row.
		for(int i = 0; i < lines.length; ++i) {
			newText(lines[i]).setY(pos++);
		}
		if(getSink().isDefault()) {
			long l = getSink().getAddedMillis();
			if(l >= 0) {
				durationBox = newDurationLabel(l);
				durationBox.setY(pos++);
				durationBox.setInfo(new InfoBlock("Stage duration", String.format("This stage added %d millisecond(s) to query running time", l)));
			}
		}
		// Passing 0 lets the box take its content width plus four, with border rows added.
		resize(0);
		updateDurationBox();
		// The details come from the parameter's source and are formatted as text for the hover
		// block, titled by the title lines joined with spaces.
		Document details = sink.getSource().getDetails();
		DocumentFormatter formatter = new DocumentFormatter();
		String text = formatter.format(details).text;
		setInfo(new InfoBlock(String.join(" ", lines), text));
	}
	
	@Override
	public void setWidth(int w) {
		// centerChildren also moves the duration label, so updateDurationBox must run after it to
		// put the label back in the corner.
		super.setWidth(w);
		centerChildren();
		updateDurationBox();
	}

	@Override
	public void setHeight(int h) {
		super.setHeight(h);
		updateDurationBox();
	}

	private void updateDurationBox() {
		if(durationBox != null) {
			// The label sits two columns in from the right and one row above the bottom border;
			// width 20, height 6 and a 5-wide label give x 13, y 4.
			durationBox.setX(getWidth() - durationBox.getWidth() - 2); // account for the border
			durationBox.setY(getHeight() - 2); // account for the border
		}
	}
	
	@Override
	public void render(DrawContext canvas) {
		drawBorder((TextCanvas)canvas);
	}
	
	/**
	 * The first matching check wins, so if any listed types extend one another, reordering changes
	 * the icon a subclass gets. Index scan items assume their source is an IndexScan or a
	 * StageNode respectively, and any unlisted item class makes setSink throw.
	 */
	private static String iconFor(PlanItem sink) {
		if(sink instanceof LookupNode) {
			return "$";
		}
		if(sink instanceof IndexScanNode) {
			return ((IndexScan)sink.getSource()).isForward() ? "\u2193{}" : "\u2191{}";
		}
		if(sink instanceof CountScanNode) {
			return "\u2193\u2261";
		}
		if(sink instanceof EofNode) {
			return "\u00D8"; 
		}
		if(sink instanceof CollectionScanNode) {
			return "_id \u2192 {}"; 
		}
		if(sink instanceof FilterNode) {
			return "\u2190Y";
		}
		if(sink instanceof MapNode) {
			return "2D";
		}
		if(sink instanceof IdIndexScanNode) {
			return "_id \u2192 {}";
		}
		if(sink instanceof IndexScanBaseNode) {
			return ((StageNode)sink.getSource()).isForward() ? "\u2193\u2261" : "\u2191\u2261";
		}
		if(sink instanceof TopItemsNode) {
			return "\u2192\u2502";
		}
		if(sink instanceof MultiIteratorNode) {
			return "\u2193\u2193";
		}
		if(sink instanceof OrNode) {
			return "+Y";
		}
		if(sink instanceof ProjectionNode) {
			return "{\u00B1}";
		}
		if(sink instanceof ProjectionNode2) {
			return "{\u00B1}";
		}
		if(sink instanceof ProjectionNode3) {
			return "{\u00B1}";
		}
		if(sink instanceof LeftJoinNode) {
			return "\u2190=";
		}
		if(sink instanceof FilterKeyNode) {
			return"AA\u2190BA";
		}
		if(sink instanceof MergeNode) {
			return "\u2190C+A+B";
		}
		if(sink instanceof SortMergeNode) {
			return "\u2190A+B+C";
		}
		if(sink instanceof BottomItemsNode) {
			return "\u2502\u2192";
		}
		if(sink instanceof SortBufferNode) {
			return "[AB]";
		}
		if(sink instanceof SortAscNode) {
			return "ABC";
		}
		if(sink instanceof SortKeyNode) {
			return "{} \u2192 A";
		}
		if(sink instanceof MergeUnionNode) {
			return "\u2190A+B";
		}
		if(sink instanceof SubplanNode) {
			return "\u2190?\u2192";
		}
		if(sink instanceof TextNode2) {
			return "\u2190TXT";
		}
		if(sink instanceof TextMatchNode) {
			return "~Y";
		}
		if(sink instanceof CogNode) {
			return "??";
		}
		if(sink instanceof CancelNode) {
			return "N/A";
		}
		if(sink instanceof WarningNode) {
			return "N/A";
		}
		throw new IllegalArgumentException(String.format("no icon for %s",
				sink.getClass().getSimpleName()));
	}
}
