package eldanex.mongodb.app;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.internal.image.SVGRasterizer;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.FloatSize;

/**
 * Draws SVG images for SWT. JFace ships its dialog and wizard images (title banner, progress stop
 * button...) as SVG, and SWT hands them to the rasterizer registered for its SVG format
 * (META-INF/services). SWT's own, the org.eclipse.swt.svg fragment, is built for a newer Java than
 * the one this program runs on, so without this one the first wizard of the start fails to open.
 */
public class SvgRasterizer implements SVGRasterizer {

    private static final SVGLoader LOADER = new SVGLoader();

    /** At zoom 100 the image has the size the SVG declares; 200 doubles it. */
    @Override
    public ImageData rasterizeSVG(InputStream stream, int zoom) {
        SVGDocument document = load(stream);
        FloatSize size = document.size();
        return render(document, Math.round(size.width * zoom / 100f), Math.round(size.height * zoom / 100f));
    }

    @Override
    public ImageData rasterizeSVG(InputStream stream, int width, int height) {
        return render(load(stream), width, height);
    }

    private static SVGDocument load(InputStream stream) {
        SVGDocument document = LOADER.load(stream, null, LoaderContext.createDefault());
        if (document == null) {
            SWT.error(SWT.ERROR_INVALID_IMAGE);
        }
        return document;
    }

    /** The SVG scaled to the size, with its transparency kept as the image's alpha. */
    private static ImageData render(SVGDocument document, int width, int height) {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        FloatSize size = document.size();
        g.scale(image.getWidth() / size.width, image.getHeight() / size.height);
        document.render(null, g);
        g.dispose();

        ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                data.setPixel(x, y, argb & 0xFFFFFF);
                data.setAlpha(x, y, argb >>> 24);
            }
        }
        return data;
    }
}
