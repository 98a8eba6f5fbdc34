package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The copy and paste entries of the Edit menu. The first entry is the one that copies the
 * selected value; its label changes with what is selected.
 */
final class EditMenuItems {
    private final ContextMenuItem copyValue;
    private final ContextMenuItem copyObjectId;
    private final ContextMenuItem copyField;
    private final ContextMenuItem copyFieldPath;
    private final ContextMenuItem copyObjectIdDate;
    private final ContextMenuItem copyDocument;
    private final ContextMenuItem pasteDocument;

    EditMenuItems(ContextMenuItem copyValue, ContextMenuItem copyObjectId, ContextMenuItem copyField, ContextMenuItem copyFieldPath, ContextMenuItem copyObjectIdDate, ContextMenuItem copyDocument, ContextMenuItem pasteDocument) {
        this.copyValue = copyValue;
        this.copyObjectId = copyObjectId;
        this.copyField = copyField;
        this.copyFieldPath = copyFieldPath;
        this.copyObjectIdDate = copyObjectIdDate;
        this.copyDocument = copyDocument;
        this.pasteDocument = pasteDocument;
    }

    ContextMenuItem copyValueItem() {
        return copyValue;
    }

    ContextMenuItem copyObjectIdItem() {
        return copyObjectId;
    }

    ContextMenuItem copyFieldItem() {
        return copyField;
    }

    ContextMenuItem copyFieldPathItem() {
        return copyFieldPath;
    }

    ContextMenuItem copyObjectIdDateItem() {
        return copyObjectIdDate;
    }

    ContextMenuItem copyDocumentItem() {
        return copyDocument;
    }

    ContextMenuItem pasteDocumentItem() {
        return pasteDocument;
    }
}
