package app.utils.docsview;

/**
 * What happened to a part of the document tree, as told to the viewer showing it.
 */
public enum ChangeKind {
    ELEMENT_REMOVED
}
