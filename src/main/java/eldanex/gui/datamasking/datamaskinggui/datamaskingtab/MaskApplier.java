/*
 * Single-method contract that applies a MappingAction to a document field and a second field,
 * next.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.DocumentField2;

interface MaskApplier {
    public void apply(DocumentField2 doc, DocumentField2 next, MappingAction action);
}
