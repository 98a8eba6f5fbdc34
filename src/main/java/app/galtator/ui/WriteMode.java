package app.galtator.ui;

/**
 * How restored documents are written back to their collection, chosen per conflict resolution.
 */
public enum WriteMode {

    /** Insert as captured; a document whose _id already exists fails the write. */
    ABORT,
    /** Replace the document with the same _id, inserting it when none exists. */
    OVERWRITE_EXISTING_DOCUMENTS,
    /** Insert every document under a newly generated _id. */
    ALWAYS_INSERT_AS_NEW_DOCUMENTS
}
