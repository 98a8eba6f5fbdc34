/*
 * Stacks rows from the top down for a table or index host: an icon chosen by the host's class,
 * then a label with the host's type, and later, through addTruncatedLabel, a shortened name label.
 * offsetY holds the next free vertical position across these calls, so setHost has to run before
 * addTruncatedLabel. Setting the width re-centres the stacked children.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;

import t3.utils.BinaryTypeNames;
import t3.utils.explain.ExplainNode;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.ascii.swt.AsciiLayout;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.base.AbstractHost;
import t3.utils.explain.stages.items.hosts.IndexHost;
import t3.utils.explain.stages.items.hosts.TableHost;

/**
 * Lays out a table or index host as an icon with its type label and, when
 * added, a truncated name label, stacked vertically.
 */
public class IconRowLayout extends AbstractHost implements AsciiLayout {

    /**
     * Next free y; each row is placed here and then moves it down by that row's height. It is
     * never reset, so a second setHost call would stack below the earlier rows.
     */
    int offsetY = 0;

    public IconRowLayout(DiagramContext context) {
        super(context);
    }

    @Override
    public void paint(final GC gc) {
        paintChildren(gc);
    }

    @Override
    public void setHost(ExplainNode s) {
        super.setHost(s);

        addChildren(getChildren());

        ImageIconNode iconNode = createIconNode(iconPath(getHost()));
        iconNode.setY(offsetY);
        offsetY += iconNode.getHeight();

        LabelNode node = createLabelNode(getHost().getType());
        node.setY(offsetY);
        offsetY += node.getHeight();
    }

    public void addTruncatedLabel(int x, int width) {
        // The character budget is the width in characters minus 4. For example, width 200 with a
        // char width of 8 gives 25 - 4 = 21 characters passed to truncate.
        LabelNode node = createLabelNode(BinaryTypeNames.truncate(getHost().getDisplayName(), (width / getCharWidth()) - 4));
        node.setY(offsetY);
        offsetY += node.getHeight();
        // Laid out only after the last row is added, so the box covers all stacked rows.
        layoutBox(x);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        centerChildren();
    }

    @Override
    public void render(DrawContext context) {
        paintInto((AsciiPlacement) context);
    }

    private static String iconPath(ExplainNode sink) {
        if (sink instanceof TableHost) {
            return "t3/explain/icons/table.png";
        }
        if (sink instanceof IndexHost) {
            return "t3/explain/icons/index.png";
        }
        // Any host that is neither a TableHost nor an IndexHost fails here, with its simple class
        // name in the message.
        throw new IllegalArgumentException(String.format("no icon for %s", sink.getClass().getSimpleName()));
    }
}
