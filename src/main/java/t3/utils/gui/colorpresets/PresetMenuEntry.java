package t3.utils.gui.colorpresets;

import java.util.function.Supplier;

/**
 * Provides an entry for the preset menu
 * When clicked, the menu will supply the schemes to apply.
 */
public class PresetMenuEntry {
    /**
     * Title shown as the menu item text in the "Copy colors from" drop-down.
     */
    private String tabTitle;
    /**
     * The supplier is called each time the entry is clicked, and its result is cast to
     * ColorScheme, so it must supply one.
     */
    private Supplier supplier;

    /**
     * Build a new preset menu entry with title and colors to apply when clicked
     *
     * @param tabTitle title of this preset
     * @param supplier colors to apply
     */
    public PresetMenuEntry(String tabTitle, Supplier supplier) {
        this.tabTitle = tabTitle;
        this.supplier = supplier;
    }

    /**
     * Get the title of this preset
     *
     * @return title of preset menu item
     */
    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * Get the color scheme supplier, used to set the values
     *
     * @return color scheme supplier
     */
    public Supplier getSupplier() {
        return supplier;
    }
}
