/*
 * Supplies the dark icon set. registerIcons first lets the superclass register its entries, then
 * maps each of thirteen toggled-state keys to a 16x16 file in the dark folder. getBasePath
 * supplies that folder prefix for every path built here.
 */
package t3.utils.gui.icons;

public class DarkIconTheme extends IconTheme {

    @Override
    protected void registerIcons() {
        // This runs before the puts below, so these toggled entries are written after whatever the
        // superclass registers.
        super.registerIcons();
        iconPaths.put(IconKey.CurrOpDocumentAttributeGToggled, getBasePath() + "16x16/Document-attribute-g-toggled-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeIToggled, getBasePath() + "16x16/Document-attribute-i-toggled-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeKToggled, getBasePath() + "16x16/Document-attribute-k-toggled-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeNToggled, getBasePath() + "16x16/Document-attribute-n-toggled-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeQToggled, getBasePath() + "16x16/Document-attribute-q-toggled-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeRToggled, getBasePath() + "16x16/Document-attribute-r-toggled-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeUToggled, getBasePath() + "16x16/Document-attribute-u-toggled-color.png");
        // Each path is the base path joined to a relative name, so DocumentToggled becomes
        // t3/utils/Icons8/dark/16x16/Document-toggled-color.png.
        iconPaths.put(IconKey.DocumentToggled, getBasePath() + "16x16/Document-toggled-color.png");
        iconPaths.put(IconKey.DocumentsToggled, getBasePath() + "16x16/Documents-toggled-color.png");
        iconPaths.put(IconKey.IncludeMappingToggled, getBasePath() + "16x16/Include-mapping-toggled-color.png");
        iconPaths.put(IconKey.LinkToggled, getBasePath() + "16x16/Link-toggled-color.png");
        iconPaths.put(IconKey.RawShellModeToggled, getBasePath() + "16x16/Raw-shell-toggled-color.png");
        iconPaths.put(IconKey.RetainTabsToggled, getBasePath() + "16x16/Show-tabs-toggled-color.png");
    }

    @Override
    protected String getBasePath() {
        // Since this overrides the superclass method, any getBasePath call on a dark theme returns
        // this prefix, including calls the superclass makes. The trailing slash lets names be
        // appended directly.
        return "t3/utils/Icons8/dark/";
    }
}
