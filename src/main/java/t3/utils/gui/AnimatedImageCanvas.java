/*
 * Paints an animation whose frames come from one of four image loaders, chosen by whichever state
 * flag is set. Callers load each frame set from a stream and then switch states through the show
 * methods. paintFrame reads the frameIndex, loaded, device and draw size inherited from
 * AnimatedCanvas. The flags are volatile, so a state switch made on one thread is visible to a
 * paint running on another. Each show method sets exactly one flag and clears the other three.
 */
package t3.utils.gui;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Animated canvas with separate frame sets for the idle, hover, pressed and
 * done states.
 */
public class AnimatedImageCanvas extends AnimatedCanvas {

    /**
     * paintFrame indexes whichever loader is active with the same frameIndex, so every frame set
     * must have at least as many frames as that index reaches.
     */
    private final ImageLoader idleLoader  = new ImageLoader();
    private final ImageLoader hoverLoader = new ImageLoader();
    private final ImageLoader pressedLoader = new ImageLoader();
    private final ImageLoader doneLoader  = new ImageLoader();

    /**
     * Idle starts active, and after any show call exactly one of these flags is true.
     */
    volatile boolean idleActive    = true;
    volatile boolean hoverActive   = false;
    volatile boolean pressedActive = false;
    volatile boolean doneActive    = false;

    public AnimatedImageCanvas(Composite parent, int style) {
        super(parent, style);
        super.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Stops the animation when the widget is disposed.
        addDisposeListener(e -> stop());
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public void loadIdleFrames(InputStream input)    { idleLoader.load(input);    }
    public void loadHoverFrames(InputStream input)   { hoverLoader.load(input);   }
    public void loadPressedFrames(InputStream input) { pressedLoader.load(input); }
    public void loadDoneFrames(InputStream input)  { doneLoader.load(input);  }

    public void showHover()   { hoverActive = true;  idleActive = false; pressedActive = false; doneActive = false; }
    public void showIdle()    { idleActive = true;   hoverActive = false; pressedActive = false; doneActive = false; }
    public void showPressed() { pressedActive = true; idleActive = false; hoverActive = false;  doneActive = false; }
    public void showDone()  { pressedActive = false; idleActive = false; hoverActive = false;  doneActive = true;  }

    // ── AnimatedCanvas contract ──────────────────────────────────────────────

    /**
     * Returns the idle loader as the base loader.
     */
    @Override
    protected ImageLoader getImageLoader() {
        // Only the idle frame set is handed to the base class as its loader.
        return idleLoader;
    }

    /**
     * Draws the current frame of the active state's loader, scaled to
     * drawWidth x drawHeight.
     */
    @Override
    protected void paintFrame(PaintEvent obj) {
        // Nothing is drawn until the base class marks the frames as loaded.
        if (!loaded) return;

        Image active;
        // A new Image is built from the frame's ImageData on every paint and disposed right after
        // drawing, so no native image handle outlives the paint.
        if (idleActive)    active = new Image(device, idleLoader.data[frameIndex]);
        else if (hoverActive)   active = new Image(device, hoverLoader.data[frameIndex]);
        else if (pressedActive) active = new Image(device, pressedLoader.data[frameIndex]);
        else if (doneActive) active = new Image(device, doneLoader.data[frameIndex]);
		else active = new Image(device, idleLoader.data[frameIndex]);

        Rectangle bounds = active.getBounds();
        // Copies the whole frame and stretches it to drawWidth x drawHeight; for example, a 32x32
        // frame with a 64x64 draw size is painted at double size.
        obj.gc.drawImage(active, bounds.x, bounds.y, bounds.width, bounds.height,
                bounds.x, bounds.y, drawWidth, drawHeight);
        active.dispose();
    }
}
