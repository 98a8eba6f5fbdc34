package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The application's fonts by key, made from the system font on first use and kept until the
 * display is disposed.
 */
public final class FontCache {

    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

    private FontCache() {
    }

    /** Makes every font up front, on the UI thread, so later lookups never allocate. */
    public static void initialize() {
        Display display = Display.getDefault();
        for (FontKey key : FontKey.values()) {
            getFont(key, display);
        }
    }

    public static Font getFont(FontKey key, Display display) {
        synchronized (FONTS) {
            Font font = FONTS.get(key);
            if (font == null || font.isDisposed()) {
                FontData[] data = display.getSystemFont().getFontData();
                for (FontData fd : data) {
                    fd.setHeight(Math.max(1, fd.getHeight() + key.heightDelta));
                    fd.setStyle(key.style);
                }
                font = new Font(display, data);
                FONTS.put(key, font);
                Font created = font;
                display.disposeExec(() -> {
                    synchronized (FONTS) {
                        FONTS.remove(key, created);
                    }
                    created.dispose();
                });
            }
            return font;
        }
    }

    public static Font get(FontKey key, Display display) {
        return getFont(key, display);
    }
}
