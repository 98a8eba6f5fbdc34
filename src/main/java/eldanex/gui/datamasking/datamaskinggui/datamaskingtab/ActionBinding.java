/*
 * Holds a document field and an import context together so that both can later be handed to an
 * import sink in a single call.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.DocumentField;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * Stores the pair of (field, context) and hands it to a sink.
 */
class ActionBinding {

    private final DocumentField document;
    private final ImportContext context;

    private ActionBinding(final DocumentField document, final ImportContext context) {
        this.document = document;
        this.context = context;
    }

    static ActionBinding of(final DocumentField document, final ImportContext context) {
        return new ActionBinding(document, context);
    }

    /**
     * Passes both stored values to the target's accept method; the fields are final, so the same
     * binding can be applied to several targets.
     */
    final void applyTo(final ImportSinkSource target) {
        target.accept(this.document, this.context);
    }

}
