package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.swt.WidgetUtils;

/**
 * Makes spinners from the animated images on the classpath. A spinner is sized to its image
 * and plays once started.
 */
public final class CanvasFactory {

    private CanvasFactory() {
    }

    public static LoadingSpinner createAnimatedCanvas(Composite parent, int style, CanvasImage image) {
        return load(new LoadingSpinner(parent, style), image);
    }

    static <T extends AnimatedImageCanvas> T load(T canvas, CanvasImage image) {
        try (InputStream in = CanvasFactory.class.getClassLoader().getResourceAsStream(image.path)) {
            if (in != null) {
                canvas.loadIdleFrames(in);
            } else {
                Logger.warn("No animation resource at {}", image.path);
            }
        } catch (IOException | org.eclipse.swt.SWTException e) {
            Logger.warn(e, "Could not read the animation {}", image.path);
        }
        GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        data.widthHint = WidgetUtils.scaleWidth(image.size);
        data.heightHint = WidgetUtils.scaleHeight(image.size);
        canvas.setLayoutData(data);
        return canvas;
    }
}
