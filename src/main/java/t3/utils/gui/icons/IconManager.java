package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

public class IconManager {
    public static final IconManager INSTANCE = new IconManager();

    private IconRegistry theme;

    private IconManager() {}

    public void setTheme(IconRegistry theme) {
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
    public static Image getImageByPath(String path) {
        return INSTANCE.currentTheme().loadImage(path, true);
    }

    public static String getIconPath(IconKey key) {
        return INSTANCE.currentTheme().getPath(key);
    }

    // Falls back to the light theme when none has been set
    private IconRegistry currentTheme() {
        // Each call builds a new LightIconTheme, so nothing loaded through it is kept between
        // calls until setTheme is called.
        return theme != null ? theme : new LightIconTheme();
    }
}
