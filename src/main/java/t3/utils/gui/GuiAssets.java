package t3.utils.gui;

import t3.utils.gui.icons.IconRegistry;

/**
 * The name the export views use for the icon registry; getIcon is IconRegistry's.
 */
public final class GuiAssets extends IconRegistry {

    private GuiAssets() {}
}
