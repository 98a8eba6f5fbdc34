package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas that plays the frames of an animated image: between start and stop it steps through
 * the frames of its image loader with each frame's own delay, and paints the current one
 * through paintFrame, sized to the canvas.
 */
public abstract class AnimatedCanvas extends Canvas {

    /** Delay of frames that name none, in milliseconds. */
    private static final int DEFAULT_DELAY = 100;

    protected final Device device;
    /** Whether the loader has frames to paint. */
    protected volatile boolean loaded;
    protected volatile int frameIndex;
    protected int drawWidth;
    protected int drawHeight;

    private boolean running;

    protected AnimatedCanvas(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        device = getDisplay();
        addPaintListener(e -> {
            Rectangle area = getClientArea();
            drawWidth = area.width;
            drawHeight = area.height;
            loaded = framesOf(getImageLoader()).length > 0;
            paintFrame(e);
        });
    }

    protected abstract ImageLoader getImageLoader();

    protected abstract void paintFrame(PaintEvent event);

    private static ImageData[] framesOf(ImageLoader loader) {
        return loader == null || loader.data == null ? new ImageData[0] : loader.data;
    }

    /** Starts playing from the first frame. */
    public void start() {
        if (isDisposed()) {
            return;
        }
        running = true;
        frameIndex = 0;
        redraw();
        scheduleNext();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    private void scheduleNext() {
        ImageData[] frames = framesOf(getImageLoader());
        int delay = frames.length == 0 || frames[frameIndex].delayTime <= 0 ? DEFAULT_DELAY
                : frames[frameIndex].delayTime * 10;
        getDisplay().timerExec(delay, () -> {
            if (!running || isDisposed()) {
                return;
            }
            int count = framesOf(getImageLoader()).length;
            frameIndex = count == 0 ? 0 : (frameIndex + 1) % count;
            redraw();
            scheduleNext();
        });
    }
}
