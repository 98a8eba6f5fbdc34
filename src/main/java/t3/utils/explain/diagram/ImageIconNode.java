package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.swt.DiagramNode;
import t3.utils.ascii.base.AbstractBox;
import t3.utils.gui.ImageHelper;

/**
 * Draws a single icon image; the node takes the size of the image.
 */
public class ImageIconNode extends AbstractBox implements DiagramNode {

    private Image icon;

    public ImageIconNode(DiagramContext context) {
        super(context);
    }

    @Override
    public void paint(GC gc) {
        // Draws at the node's own origin; the caller is expected to have translated to the node's
        // position.
        gc.drawImage(icon, 0, 0);
    }

    /**
     * Loads the image and sizes the node to it, so this must run before the node is laid out;
     * until then the node has no icon to paint.
     */
    public void loadIcon(String path) {
        icon = ImageHelper.getImage(path);
        setWidth(icon.getBounds().width);
        setHeight(icon.getBounds().height);
    }

    /** Where text below the icon starts: one spacing under it. */
    public int getTextTop() {
        return getBottom() + getSpacing();
    }

    @Override
    protected void render(DrawContext context) {
        paintInto((AsciiPlacement) context);
    }
}
