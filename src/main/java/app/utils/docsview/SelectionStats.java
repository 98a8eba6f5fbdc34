package app.utils.docsview;

/**
 * Counts of a selection, filled by collectSelection: whole documents, selected fields and
 * elements inside documents, and the documents those belong to.
 */
public class SelectionStats {
    public int selectedCount;
    public int childCount;
    public int groupCount;
}
