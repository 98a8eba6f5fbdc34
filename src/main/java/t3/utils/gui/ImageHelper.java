package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Loads images from the classpath. Shared images are cached by path for the life of the
 * application and must not be disposed by callers; unshared ones belong to the caller. A path
 * with no resource behind it gives a blank, transparent 16x16 image, so a missing icon never
 * breaks the widget that shows it.
 */
public final class ImageHelper {

    private static final int PLACEHOLDER_SIZE = 16;

    private static final Map<String, Image> SHARED = new HashMap<>();

    private ImageHelper() {
    }

    private static Display display() {
        Display current = Display.getCurrent();
        return current != null ? current : Display.getDefault();
    }

    private static String resourcePath(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static boolean fileExists(String path) {
        return path != null && ImageHelper.class.getClassLoader().getResource(resourcePath(path)) != null;
    }

    /** The image at the path; with shared true it comes from (and goes into) the cache. */
    public static Image loadImage(String path, boolean shared) {
        if (!shared) {
            return new Image(display(), readImageData(path));
        }
        synchronized (SHARED) {
            Image image = SHARED.get(path);
            if (image == null || image.isDisposed()) {
                image = new Image(display(), readImageData(path));
                SHARED.put(path, image);
            }
            return image;
        }
    }

    /** The shared image at the path. */
    public static Image getImage(String path) {
        return loadImage(path, true);
    }

    /** The classpath image at the path as a JavaFX image, or null when there is none. */
    public static javafx.scene.image.Image loadFxImage(String path) {
        InputStream in = path == null ? null : ImageHelper.class.getClassLoader().getResourceAsStream(resourcePath(path));
        if (in == null) {
            return null;
        }
        try (in) {
            return new javafx.scene.image.Image(in);
        } catch (IOException e) {
            Logger.warn(e, "Could not read image {}", path);
            return null;
        }
    }

    static ImageData readImageData(String path) {
        if (path != null) {
            try (InputStream in = ImageHelper.class.getClassLoader().getResourceAsStream(resourcePath(path))) {
                if (in != null) {
                    return new ImageData(in);
                }
            } catch (IOException | org.eclipse.swt.SWTException e) {
                Logger.warn(e, "Could not read image {}", path);
            }
        }
        Logger.debug("No image resource at {}, using a blank placeholder", path);
        return blankImageData(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
    }

    private static ImageData blankImageData(int width, int height) {
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        data.alphaData = new byte[width * height];
        return data;
    }

    /** A new image of the given size filled with the colour; the caller disposes it. */
    public static Image createColorImage(Color color, int width, int height) {
        Image image = new Image(display(), width, height);
        GC gc = new GC(image);
        try {
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
        } finally {
            gc.dispose();
        }
        return image;
    }

    /** A colour swatch with a thin darker border, as shown next to coloured connections. */
    public static Image createColorSwatch(Color color, int width, int height) {
        Image image = createColorImage(color, width, height);
        RGB rgb = color.getRGB();
        Color border = new Color(display(), rgb.red * 3 / 4, rgb.green * 3 / 4, rgb.blue * 3 / 4);
        GC gc = new GC(image);
        try {
            gc.setForeground(border);
            gc.drawRectangle(0, 0, width - 1, height - 1);
        } finally {
            gc.dispose();
            border.dispose();
        }
        return image;
    }

    /**
     * Draws the icon at the path over the background image, left-aligned and vertically
     * centred; the background is changed in place and returned.
     */
    public static Image overlay(Image background, String iconPath) {
        Image icon = getImage(iconPath);
        GC gc = new GC(background);
        try {
            int y = (background.getBounds().height - icon.getBounds().height) / 2;
            gc.drawImage(icon, 0, Math.max(0, y));
        } finally {
            gc.dispose();
        }
        return background;
    }
}
