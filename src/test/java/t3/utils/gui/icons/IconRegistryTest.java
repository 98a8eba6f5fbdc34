package t3.utils.gui.icons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.gui.ImageHelper;

/**
 * Icons: the theme lists the icon paths, the registry loads them from the classpath, and a path
 * without a resource gives a blank placeholder.
 */
class IconRegistryTest {

    private final Display display = Display.getDefault();

    @AfterEach
    void lightTheme() {
        IconRegistry.INSTANCE.setTheme(new LightIconTheme());
    }

    @Test
    void tabsGetTheIconOfTheCurrentThemeFromTheClasspath() {
        IconRegistry.INSTANCE.setTheme(new LightIconTheme());
        String light = IconRegistry2.getIconPath(IconKey.Info);
        assertTrue(light.startsWith("t3/utils/Icons8/light/"), light);
        Image icon = IconRegistry2.getIcon(IconKey.Info);
        assertNotNull(icon);
        assertSame(icon, IconRegistry2.getImage(IconKey.Info), "shared icons are loaded once");

        IconRegistry.INSTANCE.setTheme(new DarkIconTheme());
        assertTrue(IconRegistry2.getIconPath(IconKey.Info).startsWith("t3/utils/Icons8/dark/"));
        assertEquals("t3/utils/Icons8/dark/16x16/Link-toggled-color.png", IconRegistry2.getIconPath(IconKey.LinkToggled),
                "the dark theme replaces the toggled icons after the base registration");
    }

    @Test
    void everyRegisteredIconHasAResourceInBothThemes() {
        for (IconTheme theme : new IconTheme[] { new LightIconTheme(), new DarkIconTheme() }) {
            for (IconKey key : IconKey.values()) {
                String path = theme.getPath(key);
                if (path != null) {
                    assertTrue(ImageHelper.fileExists(path), path);
                }
            }
        }
    }

    @Test
    void aMissingImageIsABlankPlaceholder() {
        Image image = ImageHelper.loadImage("t3/no/such/icon.png", false);
        try {
            ImageData data = image.getImageData();
            assertEquals(16, data.width);
            assertEquals(16, data.height);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    assertEquals(0, data.getAlpha(x, y));
                }
            }
        } finally {
            image.dispose();
        }
        assertFalse(ImageHelper.fileExists("t3/no/such/icon.png"));
        assertFalse(display.isDisposed());
    }
}
