package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A label whose text is drawn turned by an angle, e.g. -90 degrees for a text that runs upwards
 * along a vertical sidebar tab. The text is centred in the label.
 */
public class UpdateCallback extends Canvas {

    private final String text;
    private final float angle;

    public UpdateCallback(Composite parent, String text, float angle) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.text = text == null ? "" : text;
        this.angle = angle;
        addPaintListener(e -> paint(e.gc));
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        gc.setFont(getFont());
        gc.setForeground(getForeground());
        Point extent = gc.textExtent(text);
        Transform transform = new Transform(getDisplay());
        try {
            transform.translate(area.width / 2f, area.height / 2f);
            transform.rotate(angle);
            gc.setTransform(transform);
            gc.drawText(text, -extent.x / 2, -extent.y / 2, true);
            gc.setTransform(null);
        } finally {
            transform.dispose();
        }
    }

    /** The size of the turned text: for a quarter turn, width and height swap. */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        Point extent;
        try {
            gc.setFont(getFont());
            extent = gc.textExtent(text);
        } finally {
            gc.dispose();
        }
        double radians = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        int width = (int) Math.ceil(extent.x * cos + extent.y * sin);
        int height = (int) Math.ceil(extent.x * sin + extent.y * cos);
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    }
}
