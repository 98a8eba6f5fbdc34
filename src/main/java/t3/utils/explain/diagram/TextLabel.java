/*
 * A count label that resizes itself to its measured text on every setCount. It paints its themed
 * text colour over its background.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.swt.DiagramNode;
import t3.utils.ascii.base.AbstractCount;
import t3.utils.gui.theming.Theme;

/**
 * A text label that resizes itself to fit its text whenever the count changes.
 */
public class TextLabel extends AbstractCount implements DiagramNode {

    public TextLabel(DiagramContext context) {
        super(context);
    }

    @Override
    public void setCount(long count) {
        super.setCount(count);

        // Measured after super.setCount, so the size matches whatever text the base class yields
        // for the new count.
        Point size = measure(getText());

        setWidth(size.x);
        setHeight(size.y);
    }

    @Override
    public void paint(GC gc) {
        gc.setBackground(getBackground());
        gc.setForeground( Theme.get("text", getSystemColor(2)));

        paintCount(gc);
        // Drawn after paintCount, at the node's own origin, so the text lies on top of what
        // paintCount drew.
        gc.drawText(getText(), 0, 0);
    }

    @Override
    public void render(DrawContext context) {
        paintInto((AsciiPlacement) context);
    }
}
