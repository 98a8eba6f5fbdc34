package t3.utils.export.formatoptions;

import dbtool.utils.export.ExportFormat;

/**
 * The options of a JSON export: the notation the documents are written in, and whether they are
 * written as one JSON array or one after another (with or without commas between them).
 */
public class ColumnNode {

    public final ExportFormat jsonFormat;
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;

    public ColumnNode(ExportFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }
}
