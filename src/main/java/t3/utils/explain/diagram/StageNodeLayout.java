/*
 * Builds the diagram block for one plan item. An icon chosen by the item's class sits at the top,
 * with one label per title line below it. A default item whose added time is non-negative also
 * gets a duration label carrying an info block. That label is pinned to the bottom-right corner,
 * so setSink, setWidth and setHeight each end by calling layoutDuration. While the label exists,
 * bottomMargin shrinks to half a character width.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.PlanItem;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.ascii.swt.AsciiLayout;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.base.AbstractSink;
import t3.utils.explain.stages.IndexScan;
import t3.utils.explain.stages.StageNode;
import t3.utils.explain.stages.items.BottomItemsNode;
import t3.utils.explain.stages.items.CancelNode;
import t3.utils.explain.stages.items.CogNode;
import t3.utils.explain.stages.items.CollectionScanNode;
import t3.utils.explain.stages.items.CountScanNode;
import t3.utils.explain.stages.items.EofNode;
import t3.utils.explain.stages.items.FilterKeyNode;
import t3.utils.explain.stages.items.FilterNode;
import t3.utils.explain.stages.items.IdIndexScanNode;
import t3.utils.explain.stages.items.IndexScanBaseNode;
import t3.utils.explain.stages.items.IndexScanNode;
import t3.utils.explain.stages.items.LeftJoinNode;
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
import t3.utils.explain.stages.items.SubplanNode;
import t3.utils.explain.stages.items.TextMatchNode;
import t3.utils.explain.stages.items.TextNode2;
import t3.utils.explain.stages.items.TopItemsNode;
import t3.utils.explain.stages.items.WarningNode;

/**
 * The StageNodeLayout controls rendering of an individual {@link PlanItem} in
 * a diagram block: an icon followed by the lines of the item's title. For a
 * default item with a known duration, a duration node is kept in the bottom
 * right corner.
 */
public class StageNodeLayout extends AbstractSink implements AsciiLayout {

    private ImageIconNode iconNode;
    /**
     * Stays null unless the item is default and has a non-negative added time. While null,
     * layoutDuration does nothing and bottomMargin falls back to the interface default.
     */
    private TextNode durationNode = null;

    public StageNodeLayout(DiagramContext context) {
        super(context);
    }

    @Override
    public void paint(GC gc) {
        paintChildren(gc);
    }

    @Override
    public void setSink(PlanItem s) {
        super.setSink(s);

        iconNode = createIconNode(iconPath(getSink()));
        // The icon sits at the top, and the text starts one spacing below its bottom edge
        // (getTextTop).
        iconNode.setY(0);

        // Each newline-separated title line becomes its own label. For "Fetch\nby id", the second
        // label starts at textTop plus the first label's height.
        String[] lines = getSink().getTitle().split("\n");
        int y = iconNode.getTextTop();

        for (int i = 0; i < lines.length; i++) {
            LabelNode label = createLabelNode(lines[i]);
            label.setY(y);
            y += label.getHeight();
        }

        if (getSink().isDefault()) {
            long delta = getSink().getAddedMillis();
            // A negative value is treated as no duration, so no node is made. Zero still produces
            // a "0 millisecond(s)" node.
            if (delta >= 0) {
                durationNode = createDurationNode(delta);
                // This is a provisional position half a character width below the last title line.
                // layoutDuration replaces it right after layoutBox.
                durationNode.setY(y + getCharWidth() / 2);
                durationNode.setInfo(
                        new InfoBlock("Stage duration",
                        String.format("This stage added %d millisecond(s) to query running time", delta)));
            }
        }

        layoutBox(0);
        // Runs after layoutBox so the duration node is placed against the box's size at that
        // point, not against a size from before layout.
        layoutDuration();

        // build and add child nodes
        addChildren(getChildren());
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        centerChildren();
        // Runs after centring so the duration node's right-edge x is applied last, whatever
        // centring did.
        layoutDuration();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // Height changes move the duration node's y, so it stays at the bottom.
        layoutDuration();
    }

    @Override
    public int bottomMargin() {
        // With a duration node the margin is half a character width; otherwise the AsciiLayout
        // default applies.
        return durationNode == null ? AsciiLayout.super.bottomMargin() : getCharWidth() / 2;
    }

    private void layoutDuration() {
        if (durationNode != null) {
            // The node keeps one character width of gap on the right and half a char width below.
            // For example, with width 200, node width 40 and char width 8, x = 152; with height
            // 120 and node height 16, y = 100.
            durationNode.setX(getWidth() - durationNode.getWidth() - getCharWidth());
            durationNode.setY(getHeight() - durationNode.getHeight() - getCharWidth() / 2);
        }
    }

    @Override
    public void render(DrawContext context) {
        paintInto((AsciiPlacement) context);
    }

    /**
     * The tests run in order and the first match wins. If one of these classes extends another,
     * the earlier test decides its icon. Several classes share an icon, such as the three
     * projection classes and both merge classes.
     */
    private static String iconPath(PlanItem sink) {
        if (sink instanceof LookupNode) {
            return "t3/explain/icons/cog_arrow_left.png";
        }
        if (sink instanceof IndexScanNode) {
            // The direction is read from the item's source stage: forward, or a missing direction,
            // gives the down-arrow icon, and anything else gives the up-arrow.
            IndexScan scan = (IndexScan) sink.getSource();
            return scan.isForward() ? "t3/explain/icons/table_arrow_down.png" : "t3/explain/icons/table_arrow_up.png";
        }
        if (sink instanceof CountScanNode) {
            return "t3/explain/icons/count_scan.png";
        }
        if (sink instanceof EofNode) {
            return "t3/explain/icons/eof.png";
        }
        if (sink instanceof CollectionScanNode) {
            return "t3/explain/icons/table_lookup.png";
        }
        if (sink instanceof FilterNode) {
            return "t3/explain/icons/filter.png";
        }
        if (sink instanceof MapNode) {
            return "t3/explain/icons/map.png";
        }
        if (sink instanceof IdIndexScanNode) {
            return "t3/explain/icons/id_hack.png";
        }
        if (sink instanceof IndexScanBaseNode) {
            // The same forward/backward choice, but the source is read through StageNode rather
            // than IndexScan.
            StageNode scan = (StageNode) sink.getSource();
            return scan.isForward() ? "t3/explain/icons/index_scan_az.png" : "t3/explain/icons/index_scan_za.png";
        }
        if (sink instanceof TopItemsNode) {
            return "t3/explain/icons/formatting_top_items.png";
        }
        if (sink instanceof MultiIteratorNode) {
            return "t3/explain/icons/multi_iterator.png";
        }
        if (sink instanceof OrNode) {
            return "t3/explain/icons/or.png";
        }
        if (sink instanceof ProjectionNode) {
            return "t3/explain/icons/projection.png";
        }
        if (sink instanceof ProjectionNode2) {
            return "t3/explain/icons/projection.png";
        }
        if (sink instanceof ProjectionNode3) {
            return "t3/explain/icons/projection.png";
        }
        if (sink instanceof LeftJoinNode) {
            return "t3/explain/icons/arrow_left.png";
        }
        if (sink instanceof FilterKeyNode) {
            return "t3/explain/icons/filter_key.png";
        }
        if (sink instanceof MergeNode) {
            return "t3/explain/icons/merge.png";
        }
        if (sink instanceof SortMergeNode) {
            return "t3/explain/icons/sort_merge.png";
        }
        if (sink instanceof BottomItemsNode) {
            return "t3/explain/icons/formatting_bottom_items.png";
        }
        if (sink instanceof SortBufferNode) {
            return "t3/explain/icons/sort_buffer.png";
        }
        if (sink instanceof SortAscNode) {
            return "t3/explain/icons/sort_asc_az.png";
        }
        if (sink instanceof SortKeyNode) {
            return "t3/explain/icons/sort_key_generator.png";
        }
        if (sink instanceof MergeUnionNode) {
            return "t3/explain/icons/merge.png";
        }
        if (sink instanceof SubplanNode) {
            return "t3/explain/icons/subplan.png";
        }
        if (sink instanceof TextNode2) {
            return "t3/explain/icons/text.png";
        }
        if (sink instanceof TextMatchNode) {
            return "t3/explain/icons/text_match.png";
        }
        if (sink instanceof CogNode) {
            return "t3/explain/icons/cog.png";
        }
        if (sink instanceof CancelNode) {
            return "t3/explain/icons/cancel.png";
        }
        if (sink instanceof WarningNode) {
            return "t3/explain/icons/warning.png";
        }
        // Items of any class not listed above make rendering fail, with the class's simple name in
        // the message.
        throw new IllegalArgumentException(String.format("no icon for %s", sink.getClass().getSimpleName()));
    }
}
