package t3.eldanex.gui.importer;

/**
 * Marks the content of an import tab. Such a tab runs one import and is closed afterwards, so its
 * tab menu offers only the close and rename items: no duplicate and no tab colour.
 */
public interface DataImporter {
}
