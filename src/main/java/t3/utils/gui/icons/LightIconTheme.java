/*
 * Supplies the light icon set in the same way as the dark theme, except that each of the thirteen
 * toggled keys points to the plain -color file rather than a -toggled-color file.
 */
package t3.utils.gui.icons;

public class LightIconTheme extends IconTheme {

    @Override
    protected void registerIcons() {
        // This is called first, so these entries are written after the superclass's own
        // registrations.
        super.registerIcons();
        iconPaths.put(IconKey.CurrOpDocumentAttributeGToggled, getBasePath() + "16x16/Document-attribute-g-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeIToggled, getBasePath() + "16x16/Document-attribute-i-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeKToggled, getBasePath() + "16x16/Document-attribute-k-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeNToggled, getBasePath() + "16x16/Document-attribute-n-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeQToggled, getBasePath() + "16x16/Document-attribute-q-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeRToggled, getBasePath() + "16x16/Document-attribute-r-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeUToggled, getBasePath() + "16x16/Document-attribute-u-color.png");
        // DocumentToggled here becomes t3/utils/Icons8/light/16x16/Document-color.png, with no
        // toggled suffix in the file name.
        iconPaths.put(IconKey.DocumentToggled, getBasePath() + "16x16/Document-color.png");
        iconPaths.put(IconKey.DocumentsToggled, getBasePath() + "16x16/Documents-color.png");
        iconPaths.put(IconKey.IncludeMappingToggled, getBasePath() + "16x16/Include-mapping-color.png");
        iconPaths.put(IconKey.LinkToggled, getBasePath() + "16x16/Link-color.png");
        iconPaths.put(IconKey.RawShellModeToggled, getBasePath() + "16x16/Raw-shell-color.png");
        iconPaths.put(IconKey.RetainTabsToggled, getBasePath() + "16x16/Show-tabs-color.png");
    }

    @Override
    protected String getBasePath() {
        // This is the prefix for every path this class builds. The trailing slash lets relative
        // names be appended directly.
        return "t3/utils/Icons8/light/";
    }
}
