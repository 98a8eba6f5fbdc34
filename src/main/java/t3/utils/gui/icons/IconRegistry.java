package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

/**
 * Holds the icon theme in use and hands out its images by key. Tabs reach it under the name
 * IconRegistry2 as well.
 */
public class IconRegistry {
    public static final IconRegistry INSTANCE = new IconRegistry();

    private IconTheme theme;

    protected IconRegistry() {}

    public void setTheme(IconTheme theme) {
        this.theme = theme;
    }

    public static Image getIcon(IconKey key) {
        return getIcon(key, true);
    }
    /**
     * With allowDefault false, the registry's getImage receives false instead of the true used by
     * the one-argument overload.
     */
    public static Image getIcon(IconKey key, boolean allowDefault) {
        return INSTANCE.currentTheme().getImage(key, allowDefault);
    }
    public static Image getImage(IconKey key) {
        return getIcon(key);
    }

    public static Image getImageByPath(String path) {
        return INSTANCE.currentTheme().loadImage(path, true);
    }

    public static String getIconPath(IconKey key) {
        return INSTANCE.currentTheme().getPath(key);
    }

    // Falls back to the light theme when none has been set
    private IconTheme currentTheme() {
        // Each call builds a new LightIconTheme, so nothing loaded through it is kept between
        // calls until setTheme is called.
        return theme != null ? theme : new LightIconTheme();
    }
}
