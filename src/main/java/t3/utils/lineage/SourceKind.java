package t3.utils.lineage;

/**
 * Where the mapping of a SQL → MongoDB import unit came from: drawn in the application, or read
 * from a Hackolade model's lineage (see StageNode).
 */
public enum SourceKind {
    MANUAL,
    HACKOLADE
}
