package app.utils.docsview;

import dbtool.utils.export.ExportScope;

/**
 * A results view that exports what it shows: all its results, or the part the scope names.
 */
public interface Exportable {

    void exportResults();

    void export(ExportScope scope);
}
